/*
 * Lists stored bookmarks from the content provider and lets the user open, copy, edit or delete
 * them. Tapping a row puts the bookmark's URL (or the home page preference if the lookup fails)
 * into a result intent and finishes the hosting activity. refresh() is the one place that
 * requeries the cursor, creates or reuses the adapter, reapplies edit mode and tells the activity
 * whether there is anything to edit. Deletes, edit results and the history-clearing task all end
 * by calling it. getActivity() is cast to BookmarksHistoryActivity, so the fragment only works
 * inside that activity. History clearing runs on its own thread and reports back through a
 * Handler.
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
import android.preference.PreferenceManager;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.BookmarksHistoryActivity;
import cn.draromex.browser.activities.EditBookmarkActivity;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.model.adapters.BookmarkAdapter;
import cn.draromex.browser.model.items.BookmarkItem;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import com.umeng.analytics.MobclickAgent;

public class BookmarksListFragment extends Fragment {
    /**
     * Both request codes lead to the same handling: onActivityResult checks only the result code,
     * not which request came back.
     */
    private static final int REQUEST_ADD_BOOKMARK = 0;
    private static final int REQUEST_EDIT_BOOKMARK = 1;
    private ListView listView;
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Replaced on each refresh and handed to the adapter, either through its constructor or
     * through changeCursor.
     */
    private Cursor cursor;
    private ProgressDialog progressDialog;
    /**
     * Context-menu item ids; onContextItemSelected handles copy, edit and delete.
     */
    private static final int MENU_OPEN = 11;
    private static final int MENU_COPY_LINK = 12;
    private static final int MENU_OPEN_NEW_TAB = 13;
    private static final int MENU_EDIT = 14;
    private static final int MENU_DELETE = 15;
    RelativeLayout rlHistory ;
    RelativeLayout rlNoBookmarkS;
    /**
     * Public so the host can read it. refresh reapplies it, so a reloaded list keeps the delete
     * buttons shown or hidden as before.
     */
    public boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmarks_list_activity, container, false);
        View emptyView = view.findViewById(R.id.BookmarksListActivity_EmptyTextView);
        listView = (ListView)view.findViewById(R.id.BookmarksListActivity_List);
        rlHistory = (RelativeLayout) view.findViewById(R.id.rlHistory);
        rlNoBookmarkS = (RelativeLayout) view.findViewById(R.id.rlNoBookmarkS);
        // The ListView shows this view in place of the rows whenever the adapter has none.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Always false here, so a tapped bookmark opens in the current tab.
                result.putExtra("EXTRA_ID_NEW_TAB", false);
                // id is the row id the adapter reports for the tapped item; the bookmark is looked
                // up again by it.
                BookmarkItem bookmarkItem = BookmarksProviderWrapper.getBookmarkById(getActivity().getContentResolver(), id);
                if (bookmarkItem != null) {
                    result.putExtra("EXTRA_ID_URL", bookmarkItem.getUrl());
                }
                else {
                    // If the lookup fails, the "GeneralHomePage" preference is used, or
                    // "about:start" when it is unset.
                    result.putExtra("EXTRA_ID_URL", PreferenceManager.getDefaultSharedPreferences(BookmarksListFragment.this.getActivity()).getString("GeneralHomePage", "about:start"));
                }
                // When the activity is embedded in a parent, the result is set on the parent;
                // otherwise it is set on the activity itself.
                if (getActivity().getParent() != null) {
                    getActivity().getParent()
                            .setResult(getActivity().RESULT_OK, result);
                }
                else {
                    getActivity().setResult(getActivity().RESULT_OK, result);
                }
                getActivity().finish();
            }});

        // Without this, long presses would never reach onCreateContextMenu.
        registerForContextMenu(listView);
        // listView must already be assigned, because refresh sets the adapter on it.
        refresh();
        return view;
    }

    /**
     * Requeries all bookmarks and rebinds the list. updateEditButton gets 0 when at least one row
     * exists and 1 when the list is empty; for example, 3 rows send 0 and 0 rows send 1.
     */
    private void refresh() {
        cursor = BookmarksProviderWrapper.getAllBookmarks(getActivity().getContentResolver());
        if (bookmarkAdapter == null) {
            bookmarkAdapter = new BookmarkAdapter(getActivity(), cursor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button's tag must hold the bookmark id as a Long, or this cast
                    // fails. The list is then reloaded so the row disappears.
                    BookmarksProviderWrapper.deleteBookmark(getActivity().getContentResolver(), (Long) v.getTag());
                    refresh();
                }
            });
        } else {
            // The existing adapter is kept, along with its delete listener, and only its data is
            // swapped.
            bookmarkAdapter.changeCursor(cursor);
        }
        bookmarkAdapter.setEditMode(editMode);
        listView.setAdapter(bookmarkAdapter);
        ((BookmarksHistoryActivity) getActivity()).updateEditButton(cursor.getCount() > 0 ? 0 : 1);
    }

    /**
     * Shows or hides the delete button of each bookmark; nothing happens while there are none.
     */
    public void toggleEditMode() {
        if (bookmarkAdapter.getCount() > 0) {
            // The value sent to updateEditButton is 0, the same one refresh sends when rows exist.
            editMode = !editMode;
            bookmarkAdapter.setEditMode(editMode);
            ((BookmarksHistoryActivity) getActivity()).updateEditButton(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both add and edit results arrive here. A cancelled editor returns another code and skips
        // the requery.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Each row fades from transparent to opaque over 100 ms while sliding down from one row height
     * above. A delay of 0.5 starts each row 50 ms (half of 100 ms) after the one before it.
     */
    private void applyListAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(100L);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(100L);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5F);
        listView.setLayoutAnimation(controller);
    }
    private void addBookmark()
    {
        Intent intent = new Intent(getActivity(), EditBookmarkActivity.class);
        // A new bookmark is requested with id -1 and an empty title and URL, where the edit path
        // passes the real id and values.
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", (long)-1);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", "");
        startActivityForResult(intent, REQUEST_ADD_BOOKMARK);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // An id of -1 means there is no row id. The header is set only when the lookup succeeds,
        // but all three items are added either way.
        if (contextMenuInfo.id != -1) {
            BookmarkItem bookmarkItem = BookmarksProviderWrapper.getBookmarkById(getActivity().getContentResolver(), contextMenuInfo.id);
            if (bookmarkItem != null) {
                menu.setHeaderTitle(bookmarkItem.getTitle());
            }
        }
        menu.add(0, MENU_COPY_LINK, 0, R.string.BookmarksHistoryActivity_MenuCopyLinkUrl);
        menu.add(0, MENU_EDIT, 0, R.string.BookmarksListActivity_MenuEditBookmark);
        menu.add(0, MENU_DELETE, 0, R.string.BookmarksListActivity_MenuDeleteBookmark);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The lookup runs once before the switch. If it returns null, copy and edit do nothing but
        // still return true, so the selection is consumed.
        BookmarkItem bookmarkItem = BookmarksProviderWrapper.getBookmarkById(getActivity().getContentResolver(), info.id);
        switch (item.getItemId()) {
            case MENU_COPY_LINK:
                if (bookmarkItem != null) {
                    ChannelUtils.copyTextToClipboard(getActivity(), bookmarkItem.getUrl(), getString(R.string.Commons_UrlCopyToastMessage));
                }
                return true;
            case MENU_EDIT:
                if (bookmarkItem != null) {
                    Intent intent = new Intent(getActivity(), EditBookmarkActivity.class);
                    intent.putExtra("EXTRA_ID_BOOKMARK_ID", info.id);
                    intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmarkItem.getTitle());
                    intent.putExtra("EXTRA_ID_BOOKMARK_URL", bookmarkItem.getUrl());
                    startActivityForResult(intent, REQUEST_EDIT_BOOKMARK);
                }
                return true;
            case MENU_DELETE:
                // Deletes by id whether or not the lookup above found the bookmark, then reloads
                // the list.
                BookmarksProviderWrapper.deleteBookmark(getActivity().getContentResolver(), info.id);
                refresh();
                return true;
        }
        // Ids not handled above are passed to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Clears only after the user confirms; dismissing the dialog any other way changes nothing.
     */
    public void showClearHistoryDialog() {
        ChannelUtils.showConfirmDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.Commons_ClearHistory, R.string.Commons_NoUndoMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        clearHistory();
                    }
                });
    }

    private void clearHistory() {
        String title = getResources().getString(R.string.Commons_PleaseWait);
        String message = getResources().getString(R.string.Commons_ClearingHistory);

        // Kept in a field so the task's Handler can dismiss it when the work is done.
        progressDialog = ProgressDialog.show(getActivity(), title, message);
        // The constructor starts its own thread, so no reference to the task needs to be kept.
        new ClearHistoryTask();
    }
    private class ClearHistoryTask implements Runnable
    {
        /**
         * A Handler built without a looper binds to the thread that constructs it, which is the
         * thread running clearHistory. handleMessage therefore runs there and can touch the dialog
         * and the list.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                refresh();
            }
        };

        public ClearHistoryTask()
        {
            new Thread(this).start();
        }

        @Override
        public void run()
        {
            // Runs on the background thread and calls getActivity() there, so the fragment must
            // still be attached when the thread runs.
            BookmarksProviderWrapper.clearHistoryAndOrBookmarks(getActivity().getContentResolver(),true,false);

            // The message content is not read; any message leads to dismissing the dialog and
            // refreshing.
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause ends the same page name, so the two strings must match.
        MobclickAgent.onPageStart("bookMarkFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("bookMarkFragment");
    }
}
