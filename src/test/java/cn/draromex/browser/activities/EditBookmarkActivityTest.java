/*
 * Checks that EditBookmarkActivity both adds and edits a bookmark, based on the extras it is
 * started with. start() builds the intent with an id, a title and a URL, then runs the screen
 * through setup. An id of -1 makes the save insert a row, and passing that row's _id makes the
 * next save change the row in place. The count of one at the end shows the edit added no second
 * row.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import cn.draromex.browser.R;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditBookmarkActivityTest {

    private EditBookmarkActivity start(long id, String title, String url) {
        // The extras SparrowActivity.addBookmark and BookmarksListFragment's edit menu send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBookmarkActivity.class);
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", id);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", title);
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", url);
        return Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
    }

    @Test
    public void addsTheCurrentPageThenEditsItById() {
        // -1 stands for a page not yet bookmarked; the URL field is filled from the extra, and the
        // title is changed before saving.
        EditBookmarkActivity add = start(-1L, "Page", "http://page.example/");
        assertEquals("http://page.example/", ((EditText) add.findViewById(R.id.bm_edit_url)).getText().toString());
        ((EditText) add.findViewById(R.id.bm_edit_title)).setText("My page");
        add.findViewById(R.id.bm_edit_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        Cursor bookmarks = BookmarksProviderWrapper.getAllBookmarks(add.getContentResolver());
        assertTrue(bookmarks.moveToFirst());
        // The id the provider gave the new row is what the edit round passes back in.
        long id = bookmarks.getLong(bookmarks.getColumnIndex("_id"));
        assertEquals("My page", bookmarks.getString(bookmarks.getColumnIndex("title")));
        bookmarks.close();

        EditBookmarkActivity edit = start(id, "My page", "http://page.example/");
        ((EditText) edit.findViewById(R.id.bm_edit_url)).setText("http://other.example/");
        edit.findViewById(R.id.bm_edit_save).performClick();
        assertEquals("http://other.example/", BookmarksProviderWrapper.getBookmarkById(edit.getContentResolver(), id).getUrl());
        assertEquals(1, BookmarksProviderWrapper.getAllBookmarks(edit.getContentResolver()).getCount());
    }
}
