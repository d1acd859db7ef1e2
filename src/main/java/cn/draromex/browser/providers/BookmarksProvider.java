package cn.draromex.browser.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.draromex.browser.model.items.UrlSuggestionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite store behind BookmarksProviderWrapper. The first path segment names the table:
 * bookmarks (history and bookmarks in one table: a row is in the history while its date is set
 * and a bookmark while its bookmark flag is 1), channellocal / channelall (the subscribed and
 * all news channels) and news (the cached news list); a second segment is the row's _id (as in
 * the URI insert answers). The path "suggestions" answers the typed text given as the only
 * selection argument.
 */
public class BookmarksProvider extends ContentProvider {

    public static final String AUTHORITY = "cn.draromex.browser.provider.Bookmaks";
    private static final String[] TABLES = {"bookmarks", "channellocal", "channelall", "news"};
    private static final String SUGGESTION_LIMIT = "20";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " date INTEGER NOT NULL DEFAULT 0, created INTEGER, bookmark INTEGER NOT NULL DEFAULT 0,"
                        + " favicon BLOB, thumbnail TEXT, folder TEXT, isfolder INTEGER NOT NULL DEFAULT 0, tags TEXT)");
                db.execSQL("CREATE TABLE channellocal (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, channelid TEXT)");
                db.execSQL("CREATE TABLE channelall (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, channelid TEXT)");
                db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, source TEXT,"
                        + " ctype TEXT, dtype INTEGER, imgtype INTEGER, date TEXT, img1 TEXT, img2 TEXT, img3 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String name : TABLES) {
            if (name.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    /** The selection, narrowed to the row of the URI's second segment if it has one. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The selection's arguments, after the row's _id where where() narrowed it. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        args.add(uri.getPathSegments().get(1));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("suggestions".equals(uri.getLastPathSegment())) {
            return suggestions(selectionArgs[0]);
        }
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, sortOrder);
    }

    /**
     * A search row for the typed text itself (url "search_result"), then the history and bookmark
     * rows whose title or url holds it, bookmarks first, the latest visits next.
     */
    private Cursor suggestions(String text) {
        List<UrlSuggestionItem> items = new ArrayList<UrlSuggestionItem>();
        if (text.length() > 0) {
            items.add(new UrlSuggestionItem(text, "search_result"));
        }
        String pattern = "%" + text + "%";
        Cursor c = helper.getReadableDatabase().query("bookmarks", new String[]{"title", "url"},
                "url IS NOT NULL AND (title LIKE ? OR url LIKE ?)", new String[]{pattern, pattern},
                null, null, "bookmark DESC, date DESC", SUGGESTION_LIMIT);
        while (c.moveToNext()) {
            items.add(new UrlSuggestionItem(c.getString(0), c.getString(1)));
        }
        c.close();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL"});
        for (int i = 0; i < items.size(); i++) {
            cursor.addRow(new Object[]{i, items.get(i).getTitle(), items.get(i).getUrl()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }
}
