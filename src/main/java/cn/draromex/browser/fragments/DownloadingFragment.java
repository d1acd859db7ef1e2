/*
 * Lists the download manager's tasks in a RecyclerView and lets the user work on them. Tapping a
 * row pauses, resumes or restarts its task; the delete button removes the checked rows in edit
 * mode and every task otherwise. Each bound row registers a listener on its task through
 * bindTaskListener, which writes progress and status into that row. On completion the listener
 * sends a message to the static handler, which runs on the main thread, finishes the task in the
 * manager and reloads the list. The static listener map is shared by all instances of the
 * fragment, and rows and onDestroy use it to find listeners to detach. Edit mode is held twice, in
 * the fragment's editMode and in the adapter's selectionMode, and toggleEditMode flips both
 * together.
 */
package cn.draromex.browser.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.download.DownloadManager;
import cn.draromex.browser.download.DownloadTask;
import cn.draromex.browser.download.DownloadListener2;
import cn.draromex.browser.network.DeviceUtils;
import cn.draromex.browser.view.TextProgressBar;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadingFragment extends Fragment {

    View rootView;
    TextView deleteButton;
    TextView editButton;
    /**
     * Reassigned from the manager by refreshList; the adapter keeps the list it was given in
     * initViews and reads rows from that.
     */
    List<DownloadTask> downloadTasks;
    TextProgressBar progressBar;
    RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private DownloadManager downloadManager;
    /**
     * Kept in step with the adapter's selectionMode by toggleEditMode. While it is false, a row
     * tap acts on the task; while it is true, a row tap does nothing.
     */
    private boolean editMode = false;
    private DownloadAdapter adapter;

    private static String TAG = "DOWNLOADING_FRAGMENT";
    private final static int MSG_DOWNLOAD_DONE = 505;
    /**
     * Static so the static listeners built in bindTaskListener can reach it. Each initViews
     * replaces it, so completions go to the handler of the most recently created view.
     */
    private static Handler downloadHandler;

    //避免对相同task重复注册
    static Map<DownloadTask,DownloadListener2> taskListenerMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.downloading_fragment, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        // Built with no looper argument during onCreateView, so it is bound to the main thread and
        // handleMessage runs there, safe to touch views.
        downloadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_DOWNLOAD_DONE:
                        DownloadTask task = (DownloadTask)msg.obj;
                        // The finished task is handed to the manager first, so the reload that
                        // follows reads the task list after that change.
                        downloadManager.finishTask(task);
                        refreshList();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        deleteButton = (TextView) rootView.findViewById(R.id.download_history_delete);
        editButton = (TextView) rootView.findViewById(R.id.download_history_edit);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.download_no_loadingitem);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.downloading_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The singleton is fetched with the application context, so it does not hold on to the
        // activity.
        downloadManager = DownloadManager.getInstance(getActivity().getApplicationContext());
        downloadTasks = downloadManager.getTasks();

        adapter = new DownloadAdapter(getActivity(), downloadTasks);

        progressBar = (TextProgressBar) rootView.findViewById(R.id.contain_progressbar);
        // used storage in percent
        progressBar.setProgress((int)(100L * (DeviceUtils.getTotalStorage() - DeviceUtils.getAvailableStorage())
                / DeviceUtils.getTotalStorage()));

        // refreshList installs the adapter and sets the button colours; the click listeners are
        // bound only after that.
        refreshList();
        bindClickListeners();
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //批量删除
                if (downloadTasks.size() > 0) {
                    if (editMode) {
                        // Check states are keyed by adapter position, so index i is read against
                        // downloadTasks.get(i). removeTask leaves the list as it is until
                        // refreshList, so the list is reloaded once all checked rows are removed;
                        // their states are cleared, as the rows after them then move up.
                        Map<Integer, Boolean> checkStates = adapter.getCheckedStates();
                        boolean removed = false;
                        for (int i = 0; i < checkStates.size(); i++) {
                            boolean isChecked = checkStates.get(i);
                            if (isChecked) {
                                downloadManager.removeTask(downloadTasks.get(i).getId());
                                checkStates.put(i, false);
                                removed = true;
                            }
                        }
                        if (removed) {
                            adapter.notifyDataSetChanged();
                            // Runs before refreshList reloads downloadTasks, so it still sees the
                            // list the rows were drawn from and leaves edit mode.
                            toggleEditMode(downloadTasks);
                            refreshList();
                        }
                    } else {
                        // Clear-all branch: each task is removed by id, then the list is emptied
                        // so the adapter shows no rows before the reload.
                        for (DownloadTask task : downloadTasks){
                            downloadManager.removeTask(task.getId());
                        }
                        downloadTasks.clear();
                        adapter.notifyDataSetChanged();
                        refreshList();
                    }
                }

                // Also runs when nothing was removed, so the colours always follow the current
                // list size.
                updateButtonColors();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode(downloadTasks);
            }
        });
    }


    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the tasks, notifies and sets the adapter on the view again, shows the empty view
     * when no task is left, and recolours the buttons.
     */
    private void refreshList() {
        downloadTasks = downloadManager.getTasks();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        if (downloadTasks.size() == 0)
            showEmptyView();

        updateButtonColors();
    }

    /**
     * Does nothing for an empty list, so with zero tasks the edit button cannot enter edit mode.
     * Otherwise it flips editMode and selectionMode together and swaps the labels: delete/done
     * while editing, clear/edit otherwise.
     */
    private void toggleEditMode(List<DownloadTask> downloadList) {

        if (downloadList.size() > 0) {
            if (!editMode) {
                editMode = true;
                adapter.toggleSelectionMode();
                adapter.notifyDataSetChanged();
                deleteButton.setText("删除");
                editButton.setText("完成");
            } else {
                editMode = false;
                adapter.toggleSelectionMode();
                adapter.notifyDataSetChanged();
                deleteButton.setText("清空");
                editButton.setText("编辑");
            }
        }
    }

    /**
     * Both buttons get the active colour while any task exists and the default colour when the
     * list is empty.
     */
    private void updateButtonColors() {
        if (downloadTasks.size() > 0) {
            editButton.setTextColor(getResources().getColor(R.color.newTextColor));
            deleteButton.setTextColor(getResources().getColor(R.color.newTextColor));
        } else {
            editButton.setTextColor(getResources().getColor(R.color.defaultTextColor));
            deleteButton.setTextColor(getResources().getColor(R.color.defaultTextColor));
        }
    }

    /**
     * Removes the row's last listener from the task it was on (a recycled row showed another
     * task) and the task's last listener (it may write into another row), registers a new one
     * that writes into this row's bar and status text, records it so onDestroy can detach it,
     * and returns it for the row to keep.
     */
    private static DownloadListener2 bindTaskListener(DownloadTask task, final ProgressBar progressBar,
            DownloadListener2 listener, final TextView statusTextView) {

    	for (DownloadTask t : taskListenerMap.keySet()) {
    		t.removeListener(listener);
    	}
    	task.removeListener(taskListenerMap.get(task));
    	listener = new DownloadListener2() {

			@Override
			public void onPending(final DownloadTask t) {
				statusTextView.setText("等待缓存.....");
			}

			@Override
			public void onStart(DownloadTask t) {
			}

			@Override
			public void onProgress(final DownloadTask t) {
				// Progress may arrive off the main thread, so the bar and speed text are updated
				// through a post to the bar's view.
				progressBar.post(new Runnable() {
					
					@Override
					public void run() {
				        // The (int) cast truncates toward zero; a progress of 99.7 would show as
				        // 99.
				        progressBar.setProgress((int)t.getProgress());
				        statusTextView.setText(t.getSpeed());
					}
				});
			}

			@Override
			public void onPause(final DownloadTask t) {
				statusTextView.setText("暂停中");
			}

			@Override
			public void onCancel(final DownloadTask t) {
			}

			@Override
			public void onComplete(final DownloadTask t) {				
				progressBar.post(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setProgress((int)t.getProgress());
						statusTextView.setText("下载已完成");
						// Completion is forwarded as a MSG_DOWNLOAD_DONE message carrying the
						// task, so finishTask and the reload run in the fragment's handler, not in
						// the listener.
						Message msg = Message.obtain();
						msg.obj = t;
						msg.what = MSG_DOWNLOAD_DONE;
						
						downloadHandler.sendMessage(msg);
					}
				});
			}

			@Override
			public void onError(DownloadTask t, int code) {
			}
    	};
    	
    	task.addListener(listener);
    	// After this the map holds exactly one entry for the task, pointing at the newest
    	// listener; that is the entry the next bind or onDestroy detaches.
    	taskListenerMap.remove(task);
    	taskListenerMap.put(task, listener);
    	return listener;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Every listener recorded in the static map is detached from its task. The entries stay in
    	// the map, and the next bind of that task replaces its entry.
    	Set<DownloadTask> keySet = taskListenerMap.keySet();
    	if(keySet!=null){
    		for(DownloadTask t:keySet){
    			t.removeListener(taskListenerMap.get(t));
    		}
    	}
    }
    
    /**
     * Rows are read from the items list given at construction. Check states are kept by position
     * in checkedStates, and selectionMode decides whether the checkboxes show.
     */
    private class DownloadAdapter extends RecyclerView.Adapter{

        List<DownloadTask> items;
        private Context context;
        private boolean selectionMode = false;
        /**
         * Keyed by adapter position, not by task. A missing key reads as null, which bindItemView
         * fills with false; toggleItemChecked and hasCheckedItems unbox the value directly.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<>();

        public DownloadAdapter(Context context, List<DownloadTask> items) {
            this.context = context;
            this.items = items;
            initCheckStates();
        }

        public void toggleSelectionMode() {

            selectionMode = !selectionMode;
        }

        public Map<Integer, Boolean> getCheckedStates() {
            return checkedStates;
        }

        /**
         * Flips the stored state for the position and redraws that row; for example, position 2
         * holding true becomes false. The position needs an entry, because unboxing a null value
         * throws.
         */
        public void toggleItemChecked(int position) {
            
            if (checkedStates.get(position)){
                checkedStates.put(position, false);
            } else {
                checkedStates.put(position, true);
            }
            notifyItemChanged(position);
        }

        /**
         * Fills positions 0 to size minus one with false, so every row present at construction
         * starts unchecked.
         */
        private void initCheckStates() {

            for (int i = 0; i < items.size(); i++) {

                checkedStates.put(i, false);
            }
        }

        @Override
        public int getItemCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindItemView((DownloadViewHolder) holder, position);
        }

        public DownloadViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
            return new DownloadViewHolder(itemView);
        }

        /**
         * Fills the row from the task, shows the checkbox only in selection mode, and wires check,
         * click and long-press handlers for this position. Last, it moves the row's progress
         * listener onto this task.
         */
        public void bindItemView(final DownloadViewHolder holder, final int position) {

            final DownloadTask task = items.get(position);
            holder.nameView.setText(task.getName());
            holder.urlView.setText(task.getUrl());
            String totalSize = Formatter.formatFileSize(getActivity(), task.getTotalSize());
            holder.sizeView.setText(totalSize);
            holder.progressBar.setProgress((int)task.getProgress());
            // The status starts as the paused text; the task listener overwrites it on the next
            // pending, progress, pause or completion event.
            holder.speedView.setText("暂停中");

            if (selectionMode)
                holder.checkBox.setVisibility(View.VISIBLE);
            else
                holder.checkBox.setVisibility(View.GONE);

            if(selectionMode)
                holder.itemView.setTag(position);

            // The new listener is set before setChecked below. On a recycled row, the change from
            // setChecked then fires this listener, which writes the same value back for the
            // current position, instead of firing the old listener for the row's previous
            // position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The delete button takes the active colour while at least one row is checked.
                    checkedStates.put(position, isChecked);
                    if (hasCheckedItems())
                        deleteButton.setTextColor(getResources().getColor(R.color.newTextColor));
                    else
                        deleteButton.setTextColor(getResources().getColor(R.color.defaultTextColor));
                }
            });

            // Positions added after construction have no entry; defaulting them to false avoids
            // unboxing null in setChecked.
            if (checkedStates.get(position) == null)
                checkedStates.put(position, false);
            holder.checkBox.setChecked(checkedStates.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {

            	@Override
                public void onClick(final View v) {

                    if(!editMode){
                        
                        // paused: resume the task, downloading: pause it, otherwise restart it
                        if(task.getStatus()==DownloadTask.STATUS_PAUSE){

                            Toast.makeText(getActivity(), "下载恢复", Toast.LENGTH_SHORT).show();
                            downloadManager.resumeTask(task.getId());
                        }else if(task.getStatus()==DownloadTask.STATUS_DOWNLOADING){							
                            Toast.makeText(getActivity(), "下载暂停", Toast.LENGTH_SHORT).show();
                            downloadManager.pauseTask(task.getId());
                        }else{
                            Toast.makeText(getActivity(), "下载恢复", Toast.LENGTH_SHORT).show();
                            // Any other status restarts the task: it is removed and added back
                            // under the same object.
                            downloadManager.removeTask(task.getId());
                            // The listener passed to addTask has empty callbacks; the row's
                            // display is driven by the listener from bindTaskListener.
                            downloadManager.addTask(task,new DownloadListener2(){
								@Override
								public void onPending(DownloadTask t) {
								}
								@Override
								public void onStart(DownloadTask t) {
								}
								@Override
								public void onProgress(DownloadTask t) {
								}
								@Override
								public void onPause(DownloadTask t) {
								}
								@Override
								public void onCancel(DownloadTask t) {
								}
								@Override
								public void onComplete(DownloadTask t) {
								}
								@Override
								public void onError(DownloadTask t, int code) {
								}
                            });
                        }
                    }
                }
            });

            // The long press toggles edit mode as the edit button does and checks the row.
            // Returning true consumes it, so the click handler does not run on release as well.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                	toggleEditMode(downloadTasks);
                    adapter.toggleItemChecked(position);
                	adapter.notifyDataSetChanged();

                    updateButtonColors();
                    return true;
                }
            });
            
            // The holder keeps the listener it registered, so the next bind of this recycled row
            // can detach it from whatever task it was on.
            holder.listener = bindTaskListener(task,holder.progressBar,holder.listener,holder.speedView);
        }

        /**
         * Scans positions 0 to size minus one in order and stops at the first checked one; an
         * empty map gives false.
         */
        public boolean hasCheckedItems() {

            boolean hasChecked = false;
            for (int i = 0; i < checkedStates.size(); i++) {
                boolean isChecked = checkedStates.get(i);
                if (isChecked) {
                    hasChecked = true;
                    break;
                }
            }
            return hasChecked;
        }
    }

    /**
     * Looks up the row's views once per inflated item view, so each rebind reuses them.
     */
    private static class DownloadViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView urlView;
        ProgressBar progressBar;
        TextView sizeView;
        TextView speedView;
        CheckBox checkBox;
        /**
         * The listener last registered for this row, or null before the first bind;
         * bindTaskListener reads and replaces it.
         */
        DownloadListener2 listener;

        public DownloadViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            urlView = (TextView) itemView.findViewById(R.id.tv_url);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progressbar);
            sizeView = (TextView) itemView.findViewById(R.id.download_item_size);
            speedView = (TextView) itemView.findViewById(R.id.tv_speed);
            checkBox = (CheckBox) itemView.findViewById(R.id.download_item_box);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics agent counts the time this page is
        // visible.
        MobclickAgent.onPageStart("downloadingFragment");
    }

    @Override
    public void onPause() {

        // Leaving the page leaves edit mode: the flag, the rows' checkboxes and the labels.
        super.onPause();
        if (editMode)
            toggleEditMode(downloadTasks);
        MobclickAgent.onPageEnd("downloadingFragment");
    }
}
