/*
 * Drives the bookmarks and history screen against the bookmarks provider. Rows are added through
 * BookmarksProviderWrapper before the screen opens. open() starts the screen and runs pending
 * main-looper work. layout() gives the list a size so it builds the row views that getChildAt
 * reads. One test edits, deletes and opens a bookmark; the other stars a history page, clears the
 * history and checks that the star's bookmark is kept.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryActivityTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private BookmarksHistoryActivity open() {
        BookmarksHistoryActivity activity = Robolectric.setupActivity(BookmarksHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * measure(0, 0) passes unspecified specs, and the fixed 480×800 layout makes the list build
     * its visible rows; each change to the list needs another call before its rows are read again.
     */
    private static void layout(android.view.View view) {
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void bookmarksTabEditsDeletesAndOpens() {
        BookmarksProviderWrapper.addBookmark(cr, "One", "http://one.example/", null, false);
        BookmarksProviderWrapper.addBookmark(cr, "Two", "http://two.example/", null, false);
        BookmarksHistoryActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.BookmarksListActivity_List);
        layout(list);
        assertEquals(2, list.getCount());

        // Edit mode shows a delete button per row.
        activity.findViewById(R.id.llEdit).performClick();
        assertEquals("完成", ((TextView) activity.findViewById(R.id.tv_edit)).getText().toString());
        layout(list);
        // With "One" and "Two" added, deleting row 0 leaves one row, and clicking that row must
        // finish with RESULT_OK and two.example in EXTRA_ID_URL.
        list.getChildAt(0).findViewById(R.id.bm_bookmark_delete).performClick();
        layout(list);
        assertEquals(1, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://two.example/", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_ID_URL"));
    }

    @Test
    public void historyTabStarsAndClears() throws Exception {
        BookmarksProviderWrapper.addToHistory(cr, "Page", "http://page.example/", null);
        BookmarksHistoryActivity activity = open();
        activity.findViewById(R.id.imgHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("历史", ((TextView) activity.findViewById(R.id.textView_book_history)).getText().toString());

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.BookmarksListActivity_List);
        layout(list);
        assertEquals(2, list.getCount());   // "today" and its one row
        ((CheckBox) list.getChildAt(1).findViewById(R.id.bm_history_star)).performClick();
        // Starring the history row adds a bookmark, so the bookmark count goes from none to one.
        assertEquals(1, BookmarksProviderWrapper.getAllBookmarks(cr).getCount());

        activity.findViewById(R.id.llClear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop sleeps without idling, so the clearing finishes away from the main looper. It
        // polls up to 100 times at 20 ms, about two seconds, until the provider has no history.
        // The short sleep and the idle then let the screen show its empty view.
        for (int i = 0; i < 100 && BookmarksProviderWrapper.getHistory(cr).getCount() > 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rlNoHitorys).getVisibility());
        // Clearing the history keeps the bookmark of the starred page.
        android.database.Cursor bookmarks = BookmarksProviderWrapper.getAllBookmarks(cr);
        assertTrue(bookmarks.moveToFirst());
        // Column 2 of this bookmarks cursor holds the URL.
        assertEquals("http://page.example/", bookmarks.getString(2));
        assertEquals(1, bookmarks.getCount());
    }
}
