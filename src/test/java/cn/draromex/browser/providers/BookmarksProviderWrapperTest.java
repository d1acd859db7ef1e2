/*
 * Exercises BookmarksProviderWrapper and the history and news tasks against the app's content
 * provider under Robolectric, through the calls the browser's tabs and screens make. History,
 * bookmarks, channels and cached news are read back through cursors. column drains and closes each
 * cursor, and idOf finds a history row's id by URL so that the bookmark calls can target it.
 * Visits are spaced a few milliseconds apart, so their order by visit time is well defined.
 */
package cn.draromex.browser.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import cn.draromex.browser.tasks.HistoryAddTask;
import cn.draromex.browser.tasks.HistoryRemoveTask;
import cn.draromex.browser.tasks.HistorySaver;
import cn.draromex.browser.tasks.NewsSaveTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BookmarksProviderWrapperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /**
     * Reads one column from every remaining row, then closes the cursor. A cursor can be passed in
     * only once, which is why a query is repeated before a second column is read.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    private void visit(String title, String url) throws InterruptedException {
        // Gives consecutive visits distinct times, so the newest-first order of the history is
        // stable.
        Thread.sleep(3);
        // Runs the task on the test thread, so its row exists by the time visit returns.
        new HistoryAddTask(context, title, url, null).run();
    }

    private long idOf(String url) {
        Cursor cursor = BookmarksProviderWrapper.getHistory(cr);
        long id = -1;
        // When a URL matches several rows the last one wins; -1 means no row matched.
        while (cursor.moveToNext()) {
            if (url.equals(cursor.getString(cursor.getColumnIndex("url")))) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        }
        cursor.close();
        return id;
    }

    @Test
    public void historyKeepsOneRowPerUrlAndTheLatestVisitsOnly() throws Exception {
        // A history size of 2 keeps only the two newest URLs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BrowserHistorySize", "2").apply();
        // The first visit wraps the a page in another site's address through its u parameter. The
        // assertions expect it stored as the unwrapped page, so the third visit updates that row
        // and its title becomes A2.
        visit("A", "http://www.google.com/gwt/x?u=http://a.example/");
        visit("B", "http://b.example/");
        visit("A2", "http://a.example/");
        // The two writers of one page (TabChromeClient) still make one row.
        Thread saver = new Thread(new HistorySaver(context, "http://c.example/", null, "C"));
        // The saver and the adder for one URL run at the same time. Both are joined before
        // anything is read, so the result shows whether their writes merged into one row.
        Thread adder = new Thread(new HistoryAddTask(context, "C", "http://c.example/", null));
        saver.start();
        adder.start();
        saver.join();
        adder.join();

        // Newest first: c, then a. b fell out of the size-2 history.
        assertEquals("[http://c.example/, http://a.example/]", column(BookmarksProviderWrapper.getHistory(cr), "url").toString());
        assertEquals("[C, A2]", column(BookmarksProviderWrapper.getHistory(cr), "title").toString());

        // A bookmark pushed out of the history stays a bookmark.
        BookmarksProviderWrapper.toggleBookmark(cr, idOf("http://a.example/"), true);
        // The next two visits push a out of the history, but it is still listed as a bookmark.
        visit("D", "http://d.example/");
        visit("E", "http://e.example/");
        assertEquals("[http://e.example/, http://d.example/]", column(BookmarksProviderWrapper.getHistory(cr), "url").toString());
        assertEquals("[http://a.example/]", column(BookmarksProviderWrapper.getAllBookmarks(cr), "url").toString());
    }

    @Test
    public void suggestionsMatchTitleOrUrlAfterASearchRow() throws Exception {
        visit("Weather today", "http://w.example/");
        visit("News", "http://news.example/weather");
        visit("Sport", "http://sport.example/");
        BookmarksProviderWrapper.addBookmark(cr, "Old weather", "http://old.example/", null, false);

        // The query matches title or URL regardless of case. The first row is a search row titled
        // with the query itself, then the bookmark, then matching history newest first. Sport
        // matches nothing and is left out.
        Cursor cursor = BookmarksProviderWrapper.getUrlSuggestions(context, "WEATHER", false);
        assertEquals("[search_result, http://old.example/, http://news.example/weather, http://w.example/]",
                column(cursor, "URL_SUGGESTION_URL").toString());
        assertEquals("[WEATHER]", column(BookmarksProviderWrapper.getUrlSuggestions(context, "WEATHER", false), "URL_SUGGESTION_TITLE")
                .subList(0, 1).toString());
        // With no match, only the search row remains.
        assertEquals("[search_result]", column(BookmarksProviderWrapper.getUrlSuggestions(context, "zzz", false), "URL_SUGGESTION_URL").toString());
    }

    @Test
    public void bookmarksToggleRemoveAndClear() throws Exception {
        visit("A", "http://a.example/");
        visit("B", "http://b.example/");
        long a = idOf("http://a.example/");
        BookmarksProviderWrapper.toggleBookmark(cr, a, true);
        assertEquals("http://a.example/", BookmarksProviderWrapper.getBookmarkById(cr, a).getUrl());

        // Opening a url takes it out of the history (HistoryRemoveTask); its bookmark stays.
        new HistoryRemoveTask(context, "A", "http://a.example/", null).run();
        assertEquals("[http://b.example/]", column(BookmarksProviderWrapper.getHistory(cr), "url").toString());
        // After the history entry is gone, the bookmark is still found by the same id with its
        // title.
        assertEquals("A", BookmarksProviderWrapper.getBookmarkById(cr, a).getTitle());

        // Clearing the history keeps the bookmarks; clearing both leaves nothing.
        BookmarksProviderWrapper.clearHistoryAndOrBookmarks(cr, true, false);
        assertEquals(0, BookmarksProviderWrapper.getHistory(cr).getCount());
        assertEquals(1, BookmarksProviderWrapper.getAllBookmarks(cr).getCount());
        BookmarksProviderWrapper.toggleBookmark(cr, a, false);
        // Un-bookmarking a row that is no longer in the history leaves nothing, so the lookup by
        // id gives null.
        assertNull(BookmarksProviderWrapper.getBookmarkById(cr, a));
        visit("B", "http://b.example/");
        BookmarksProviderWrapper.addBookmark(cr, "C", "http://c.example/", null, false);
        BookmarksProviderWrapper.clearHistoryAndOrBookmarks(cr, true, true);
        assertEquals(0, BookmarksProviderWrapper.getHistory(cr).getCount());
        assertEquals(0, BookmarksProviderWrapper.getAllBookmarks(cr).getCount());
    }

    // The URI an insert answers names the new row.
    @Test
    public void anInsertedRowsUriReadsThatRow() {
        Uri bookmarks = Uri.parse("content://cn.draromex.browser.provider.Bookmaks/bookmarks");
        ContentValues values = new ContentValues();
        values.put("url", "http://a.example/");
        // Two inserts make sure the returned URI names the second row and not the first or the
        // whole table.
        cr.insert(bookmarks, values);
        values.put("url", "http://b.example/");
        Uri row = cr.insert(bookmarks, values);
        assertEquals("[http://b.example/]", column(cr.query(row, null, null, null, null), "url").toString());
    }

    @Test
    public void channelsAndCachedNews() {
        // The flag picks the table: true writes to channellocal and false to channelall, and
        // clearChannels with true empties only channellocal.
        BookmarksProviderWrapper.insertChannel(cr, "Hot", "http://hot.example/", "1021", true);
        BookmarksProviderWrapper.insertChannel(cr, "Car", "http://car.example/", "1007", false);
        // BrowserTabView reads the tables straight from the provider.
        Cursor local = cr.query(Uri.parse("content://cn.draromex.browser.provider.Bookmaks/channellocal"),
                new String[]{"name", "url", "channelid"}, null, null, null);
        assertEquals("[1021]", column(local, "channelid").toString());
        BookmarksProviderWrapper.clearChannels(cr, true);
        assertEquals(0, cr.query(Uri.parse("content://cn.draromex.browser.provider.Bookmaks/channellocal"), null, null, null, null).getCount());
        assertEquals(1, cr.query(Uri.parse("content://cn.draromex.browser.provider.Bookmaks/channelall"), null, null, null, null).getCount());

        // The second save passes null where the first passes i1, and it is still stored.
        new NewsSaveTask(context, "T1", "http://n1.example/", "S", "c", 1, 3, "d", "i1", null, null).run();
        new NewsSaveTask(context, "T2", "http://n2.example/", "S", "c", 2, 1, "d", null, null, null).run();
        Cursor news = BookmarksProviderWrapper.getCachedNews(cr);
        // Cached news comes back in insertion order, with the imgtype each save was given.
        assertEquals("[T1, T2]", column(news, "title").toString());
        assertEquals("[3, 1]", column(BookmarksProviderWrapper.getCachedNews(cr), "imgtype").toString());
        BookmarksProviderWrapper.clearCachedNews(cr);
        assertEquals(0, BookmarksProviderWrapper.getCachedNews(cr).getCount());
    }
}
