/*
 * Shows finished downloads in a list, with a separate empty view that the ListView shows when
 * there are no rows. onCreateView reads the finished tasks once from the DownloadManager
 * singleton, and both the adapter and the item-click handler index that same list. A tap builds a
 * content URI for the file through a FileProvider, guesses its MIME type from the extension and
 * asks another app to view it. Each row's delete button removes the task by id and then redraws
 * the list.
 */
package cn.draromex.browser.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.download.DownloadManager;
import cn.draromex.browser.download.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * The finished downloads: a tap opens the file with an app that shows its type, "删除" removes the
 * download and its file.
 */
public class DownloadHistoryFragment extends Fragment {

    /**
     * Obtained with the application context rather than the activity.
     */
    private DownloadManager downloadManager;
    /**
     * The adapter's rows and the click handler's positions both index this one reference, so a
     * tapped position always matches the row drawn there.
     */
    private List<DownloadTask> finishedTasks;
    private HistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.download_history_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.download_history_list);
        listView.setEmptyView(rootView.findViewById(R.id.download_no_historyitem));

        downloadManager = DownloadManager.getInstance(getActivity().getApplicationContext());
        finishedTasks = downloadManager.getFinishedTasks();
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into finishedTasks because the adapter's rows are
                // that list in the same order.
                openFile(finishedTasks.get(position).getFile());
            }
        });
        return rootView;
    }

    private void openFile(File file) {
        // The extension comes from the file URI. For example, a file named a.PDF gives "PDF",
        // which becomes "pdf" on the next line and maps to application/pdf. A name without an
        // extension gives an empty string.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // Lower-casing lets upper-case extensions match the lower-case entries in MimeTypeMap. An
        // unknown or empty extension yields a null type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        // The authority must match a FileProvider declared in the manifest. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds no state of its own. It reads finishedTasks and downloadManager from the fragment, so
     * those must be set before the list first asks for rows.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return finishedTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return finishedTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not task ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. Every view below is refilled for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_history_item, parent, false);
            }
            final DownloadTask task = finishedTasks.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(task.getFileName());
            ((TextView) convertView.findViewById(R.id.download_item_size))
                    .setText(Formatter.formatFileSize(getActivity(), task.getTotalSize()));
            // The listener is set on every bind, not only on inflate, so a recycled row deletes
            // the task it now shows rather than the one it was first built for.
            convertView.findViewById(R.id.download_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.removeTask(task.getId());
                    // Redraws the rows from finishedTasks.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
