/*
 * Removes a page from history, then trims history to the configured size. It follows
 * HistoryAddTask's steps, with removeFromHistory in place of addToHistory, and passes title and
 * thumbnail along with the URL.
 */
package cn.draromex.browser.tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

public class HistoryRemoveTask implements Runnable {

    private Context context;
    private String title;
    private String url;
    private String thumbnail;

    public HistoryRemoveTask(final Context context, final String title, final String url, final String thumbnail) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        // 去掉 Google 转码代理的前缀
        if (this.url.startsWith("http://www.google.com/gwt/x?u=")) {
            this.url = this.url.substring("http://www.google.com/gwt/x?u=".length());
        }
    }

    @Override
    public void run() {
        BookmarksProviderWrapper.removeFromHistory(context.getContentResolver(), title, url, thumbnail);
        // Uses the same key and "90" fallback as HistoryAddTask. Truncation runs after the removal
        // as well.
        String historySize = PreferenceManager.getDefaultSharedPreferences(context).getString("BrowserHistorySize", "90");
        BookmarksProviderWrapper.truncateHistory(context.getContentResolver(), historySize);
    }
}
