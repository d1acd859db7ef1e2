package cn.draromex.browser.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.draromex.browser.model.items.BookmarkItem;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Static access to BookmarksProvider: history, bookmarks, URL suggestions, news channels and the
 * cached news. History and bookmarks share one table; a row leaves it only when it is neither
 * visited (date 0) nor bookmarked.
 */
public class BookmarksProviderWrapper {

    public enum BookmarksSource {
        INTERNAL
    }

    private static final String BASE = "content://" + BookmarksProvider.AUTHORITY + "/";
    private static final Uri BOOKMARKS_URI = Uri.parse(BASE + "bookmarks");
    private static final Uri CHANNEL_LOCAL_URI = Uri.parse(BASE + "channellocal");
    private static final Uri CHANNEL_ALL_URI = Uri.parse(BASE + "channelall");
    private static final Uri NEWS_URI = Uri.parse(BASE + "news");
    private static final Uri SUGGESTIONS_URI = Uri.parse(BASE + "suggestions");

    private static BookmarksSource bookmarksSource = BookmarksSource.INTERNAL;

    public static void setBookmarksSource(BookmarksSource source) {
        bookmarksSource = source;
    }

    /**
     * Updates the row of this url, or adds one. Synchronized so that two writers of the same page
     * (HistoryAddTask and HistorySaver) make one row.
     */
    private static synchronized void upsert(ContentResolver contentResolver, String url, ContentValues values) {
        if (url == null || contentResolver.update(BOOKMARKS_URI, values, "url = ?", new String[]{url}) == 0) {
            values.put("url", url);
            values.put("created", System.currentTimeMillis());
            contentResolver.insert(BOOKMARKS_URI, values);
        }
    }

    /**
     * Takes the matching rows out of the history: bookmarked rows keep their bookmark, the others
     * are deleted.
     */
    private static void forgetVisits(ContentResolver contentResolver, String where, String[] args) {
        contentResolver.delete(BOOKMARKS_URI, "bookmark = 0 AND (" + where + ")", args);
        ContentValues values = new ContentValues();
        values.put("date", 0);
        contentResolver.update(BOOKMARKS_URI, values, where, args);
    }

    /**
     * Records a visit of url now; a null title keeps the one stored.
     */
    public static void addToHistory(ContentResolver contentResolver, String title, String url, String thumbnail) {
        ContentValues values = new ContentValues();
        if (title != null) {
            values.put("title", title);
        }
        values.put("date", System.currentTimeMillis());
        values.put("thumbnail", thumbnail);
        upsert(contentResolver, url, values);
    }

    /**
     * Takes url out of the history (a bookmark of it stays).
     */
    public static void removeFromHistory(ContentResolver contentResolver, String title, String url, String thumbnail) {
        forgetVisits(contentResolver, "url = ?", new String[]{url});
    }

    /**
     * Keeps the maxSize latest visits in the history.
     */
    public static void truncateHistory(ContentResolver contentResolver, String maxSize) {
        forgetVisits(contentResolver, "date > 0 AND _id NOT IN (SELECT _id FROM bookmarks WHERE date > 0 ORDER BY date DESC LIMIT ?)",
                new String[]{maxSize});
    }

    /**
     * The history, latest visit first: _id, title, url, date (ms), bookmark (0/1), favicon (PNG).
     */
    public static Cursor getHistory(ContentResolver contentResolver) {
        return contentResolver.query(BOOKMARKS_URI, new String[]{"_id", "title", "url", "date", "bookmark", "favicon"},
                "date > 0", null, "date DESC");
    }

    public static void deleteHistoryRecord(ContentResolver contentResolver, long id) {
        forgetVisits(contentResolver, "_id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Sets the bookmark flag of a row; a row left neither visited nor bookmarked is deleted.
     */
    public static void toggleBookmark(ContentResolver contentResolver, long id, boolean bookmarked) {
        String[] args = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmarked ? 1 : 0);
        contentResolver.update(BOOKMARKS_URI, values, "_id = ?", args);
        contentResolver.delete(BOOKMARKS_URI, "_id = ? AND bookmark = 0 AND date = 0", args);
    }

    public static void deleteBookmark(ContentResolver contentResolver, long id) {
        toggleBookmark(contentResolver, id, false);
    }

    public static void clearHistoryAndOrBookmarks(ContentResolver contentResolver, boolean history, boolean bookmarks) {
        if (history) {
            forgetVisits(contentResolver, "date > 0", null);
        }
        if (bookmarks) {
            ContentValues values = new ContentValues();
            values.put("bookmark", 0);
            contentResolver.update(BOOKMARKS_URI, values, null, null);
            contentResolver.delete(BOOKMARKS_URI, "date = 0", null);
        }
    }

    /**
     * Rows _id, URL_SUGGESTION_TITLE, URL_SUGGESTION_URL for the typed text: a search row (url
     * "search_result") and the history and bookmarks matching it. There is no Weave source, so
     * useWeave changes nothing.
     */
    public static Cursor getUrlSuggestions(Context context, String query, boolean useWeave) {
        return context.getContentResolver().query(SUGGESTIONS_URI, null, null, new String[]{query}, null);
    }

    /**
     * The bookmarks by title: _id, title, url.
     */
    public static Cursor getAllBookmarks(ContentResolver contentResolver) {
        return contentResolver.query(BOOKMARKS_URI, new String[]{"_id", "title", "url"}, "bookmark = 1", null, "title COLLATE NOCASE");
    }

    public static BookmarkItem getBookmarkById(ContentResolver contentResolver, long id) {
        BookmarkItem item = null;
        Cursor cursor = contentResolver.query(BOOKMARKS_URI, new String[]{"title", "url"}, "_id = ? AND bookmark = 1",
                new String[]{Long.toString(id)}, null);
        if (cursor.moveToFirst()) {
            item = new BookmarkItem(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return item;
    }

    /**
     * Bookmarks url (the row of a visited url gets the flag), or adds a folder row.
     */
    public static void addBookmark(ContentResolver contentResolver, String title, String url, String folder, boolean isFolder) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("bookmark", 1);
        values.put("folder", folder);
        values.put("isfolder", isFolder ? 1 : 0);
        upsert(contentResolver, isFolder ? null : url, values);
    }

    public static void updateBookmark(ContentResolver contentResolver, long id, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        contentResolver.update(BOOKMARKS_URI, values, "_id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Before an import: with replaceExisting the present bookmarks are dropped (their history
     * stays); without it they are kept.
     */
    public static void writeFlag(ContentResolver contentResolver, boolean replaceExisting) {
        if (replaceExisting) {
            clearHistoryAndOrBookmarks(contentResolver, false, true);
        }
    }

    /**
     * Bookmarks each url with the title and tags of the same index.
     */
    public static void writeBookmarks(ContentResolver contentResolver, List<String> urls, List<String> titles, List<String> tags) {
        for (int i = 0; i < urls.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("title", titles.get(i));
            values.put("tags", tags.get(i));
            values.put("bookmark", 1);
            upsert(contentResolver, urls.get(i), values);
        }
    }

    /**
     * Stores the page icon on the rows of url and of originalUrl.
     */
    public static void updateFavicon(ContentResolver contentResolver, String url, String originalUrl, Bitmap favicon) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        favicon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put("favicon", bytes.toByteArray());
        contentResolver.update(BOOKMARKS_URI, values, "url = ? OR url = ?",
                new String[]{url, originalUrl != null ? originalUrl : url});
    }

    /**
     * The cached news in the order saved: title, url, source, ctype, dtype, imgtype, date, img1..3.
     */
    public static Cursor getCachedNews(ContentResolver contentResolver) {
        return contentResolver.query(NEWS_URI, null, null, null, "_id");
    }

    public static void insertCachedNews(ContentResolver contentResolver, ContentValues values) {
        contentResolver.insert(NEWS_URI, values);
    }

    public static void clearCachedNews(ContentResolver contentResolver) {
        contentResolver.delete(NEWS_URI, null, null);
    }

    /**
     * local: the subscribed channels (channellocal), otherwise all channels (channelall).
     */
    public static void clearChannels(ContentResolver contentResolver, boolean local) {
        contentResolver.delete(local ? CHANNEL_LOCAL_URI : CHANNEL_ALL_URI, null, null);
    }

    public static void insertChannel(ContentResolver contentResolver, String name, String url, String channelId, boolean local) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("channelid", channelId);
        contentResolver.insert(local ? CHANNEL_LOCAL_URI : CHANNEL_ALL_URI, values);
    }
}
