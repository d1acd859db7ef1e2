/*
 * Runnable that packs one news item into ContentValues when built and inserts it as a new row of
 * the cached news table when run; the insert matches nothing existing, so running it twice or
 * saving the same item again adds another row.
 */
package cn.draromex.browser.tasks;

import android.content.ContentValues;
import android.content.Context;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * Adds one news item to the cached news list.
 */
public class NewsSaveTask implements Runnable {

    private Context context;
    /**
     * The keys put here must equal the news table's column names, since the values go to the
     * insert unchanged.
     */
    private ContentValues values = new ContentValues();

    public NewsSaveTask(Context context, String title, String url, String source, String ctype, int dtype, int imgType,
                        String date, String img1, String img2, String img3) {
        this.context = context;
        values.put("title", title);
        values.put("url", url);
        values.put("source", source);
        values.put("ctype", ctype);
        values.put("dtype", dtype);
        values.put("imgtype", imgType);
        values.put("date", date);
        values.put("img1", img1);
        values.put("img2", img2);
        values.put("img3", img3);
    }

    @Override
    public void run() {
        BookmarksProviderWrapper.insertCachedNews(context.getContentResolver(), values);
    }
}
