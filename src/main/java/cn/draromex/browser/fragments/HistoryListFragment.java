/*
 * Shows the browsing history from the bookmarks provider as an expandable list grouped on the
 * cursor's date column, opening the first group on load. Tapping an entry puts its URL in a result
 * intent and finishes the activity. Long-pressing an entry offers copy and delete, and delete
 * reloads the list. Clearing all history runs on a worker thread behind a progress dialog; a
 * handler made on the main thread closes the dialog and reloads once the clear is done. Every load
 * tells the host activity, which must be a BookmarksHistoryActivity, whether the list is empty.
 */
package cn.draromex.browser.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.BookmarksHistoryActivity;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.model.adapters.HistoryExpandableAdapter;
import cn.draromex.browser.model.items.HistoryItem;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import com.umeng.analytics.MobclickAgent;

public class HistoryListFragment extends Fragment {

    private static final int MENU_OPEN_LINK = 11;
    private static final int MENU_COPY_URL = 12;
    private static final int MENU_EDIT = 13;
    private static final int MENU_DELETE = 14;
    
    BookmarksHistoryActivity activity;
    private ExpandableListView listView;
    private ExpandableListAdapter historyAdapter;
    private ProgressDialog progressDialog;
    private android.widget.CompoundButton.OnCheckedChangeListener checkListener;
    RelativeLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.expanellistview, container, false);

        // The cast requires the host to be a BookmarksHistoryActivity; any other host throws
        // ClassCastException here.
        activity = (BookmarksHistoryActivity) getActivity();
        listView = (ExpandableListView) rootView.findViewById(R.id.BookmarksListActivity_List);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNoHitorys);
        registerForContextMenu(listView);
            
        listView.setGroupIndicator(null);

        // Given to the adapter. It reads the toggled button's tag as a Long record id and sets or
        // clears that record's bookmark flag to match the check state.
        checkListener = new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                long id = (Long) buttonView.getTag();
                BookmarksProviderWrapper.toggleBookmark(getActivity().getContentResolver(), id, isChecked);
            }
        };
        
        // Loads the list before the click listener and animation are attached to it.
        loadHistory();

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                HistoryItem child = (HistoryItem) historyAdapter.getChild(groupPosition, childPosition);
                openHistoryUrl(child.getUrl(), false);
                return false;
            }
        });
        
        setListAnimation();

        return rootView;
    }

    private void loadHistory() {

        // Each call queries anew and builds a fresh adapter, so a reload after a delete or a clear
        // shows the provider's current rows.
        Cursor historyCursor = BookmarksProviderWrapper.getHistory(getActivity().getContentResolver());
        // The date column's index tells the adapter which column to group on; getColumnIndex
        // returns -1 when the column is absent.
        historyAdapter = new HistoryExpandableAdapter(getActivity(), checkListener, historyCursor, historyCursor.getColumnIndex("date"), ChannelUtils.getFaviconSize(getActivity()));
        listView.setAdapter(historyAdapter);
        if(historyAdapter.getGroupCount()>0){
        	listView.expandGroup(0);
        }

        if (historyAdapter.getGroupCount() <= 0) {

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The host's edit button is updated with 4 when there are no groups and with 3
            // otherwise.
            activity.updateEditButton(4);
        } else {

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            activity.updateEditButton(3);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Only entry rows get a menu; a long press on a group header adds no items.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

            HistoryItem historyItem = (HistoryItem) historyAdapter.getChild(group, child);
            menu.setHeaderTitle(historyItem.getTitle());
            menu.add(0, MENU_COPY_URL, 0, R.string.BookmarksHistoryActivity_MenuCopyLinkUrl);
            menu.add(0, MENU_DELETE, 0, R.string.HistoryListActivity_MenuDelete);
        }
    }

    private void setListAnimation() {
        
        // Each row fades in from transparent and slides down from one row height above over 100
        // ms.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // The 0.5 delay staggers the rows by half the animation length. With 100 ms animations,
        // row 0 starts at 0 ms, row 1 at 50 ms and row 2 at 100 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

            HistoryItem historyItem = (HistoryItem) historyAdapter.getChild(group, child);

            switch (item.getItemId()) {

                case MENU_COPY_URL:
                    
                    ChannelUtils.copyTextToClipboard(getActivity(), historyItem.getUrl(), getString(R.string.Commons_UrlCopyToastMessage));
                    break;
                case MENU_DELETE:
                    
                    // The record is deleted by its id, and then the whole list is rebuilt from a
                    // new query.
                    BookmarksProviderWrapper.deleteHistoryRecord(getActivity().getContentResolver(), historyItem.getId());
                    loadHistory();
                    break;
            }
        }

        // Reached for every item; the child case is handled above and the superclass result is
        // returned in all cases.
        return super.onContextItemSelected(item);
    }
    
    private void openHistoryUrl(String url, boolean newTab) {

        Intent result = new Intent();
        result.putExtra("BOOK_OR_HISTORY", 1);
        result.putExtra("EXTRA_ID_NEW_TAB", newTab);
        result.putExtra("EXTRA_ID_URL", url);

        // When the activity is embedded in a parent, the result is set on the parent, because the
        // parent's result is the one its caller receives.
        if(getActivity().getParent()!=null)
        	getActivity().getParent().setResult(Activity.RESULT_OK, result);
        else
        	getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private class ClearHistoryTask implements Runnable {

        /**
         * Created in a field initializer while clearHistory runs on the main thread, so
         * handleMessage runs there and can dismiss the dialog and rebuild the list.
         */
        private Handler finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                
                progressDialog.dismiss();
                loadHistory();
            }
        };

        /**
         * Starts a thread on this object at once, so constructing the task starts the clear.
         */
        public ClearHistoryTask() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            
            // The flags passed are true then false, so only history is cleared and bookmarks are
            // kept.
            BookmarksProviderWrapper.clearHistoryAndOrBookmarks(getActivity().getContentResolver(), true, false);

            finishHandler.sendEmptyMessage(0);
        }
    }

    private void clearHistory() {
        
        // The dialog is shown before the task starts, so progressDialog is set when the finish
        // handler dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.Commons_PleaseWait), getResources().getString(R.string.Commons_ClearingHistory));
        new ClearHistoryTask();
    }

    public void confirmClearHistory() {
        
        // With no groups, no confirmation dialog appears and nothing is cleared.
        if(historyAdapter.getGroupCount()>0){
            ChannelUtils.showConfirmDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.Commons_ClearHistory, R.string.Commons_NoUndoMessage, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearHistory();
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("historyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("historyFragment");
    }
}
