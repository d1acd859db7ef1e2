/*
 * Runnable that writes a page icon, compressed as PNG, onto the stored history and bookmark rows
 * whose url equals the page's url or original url; rows are only updated, so a page with no stored
 * row gets no icon.
 */
package cn.draromex.browser.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * Stores a page's icon on its history and bookmark rows.
 */
public class FaviconSaver implements Runnable {

    private Context context;
    private String url;
    private String originalUrl;
    private Bitmap favicon;

    public FaviconSaver(Context context, String url, String originalUrl, Bitmap favicon) {
        this.context = context;
        this.url = url;
        this.originalUrl = originalUrl;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        // A null originalUrl makes the match use url alone, and the bitmap is compressed when run,
        // not when the task is built.
        BookmarksProviderWrapper.updateFavicon(context.getContentResolver(), url, originalUrl, favicon);
    }
}
