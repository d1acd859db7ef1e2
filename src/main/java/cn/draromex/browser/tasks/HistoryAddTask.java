/*
 * Records a page visit in history, then trims history to the size set in the default preferences,
 * both through the ContentResolver. The URL is normalized in the constructor, so the entry is
 * stored under the target address.
 */
package cn.draromex.browser.tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * 添加历史记录
 */
public class HistoryAddTask implements Runnable {

    private Context context;
    private String title;
    private String url;
    private String thumbnail;

    public HistoryAddTask(final Context context, final String title, final String url, final String thumbnail) {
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
        BookmarksProviderWrapper.addToHistory(context.getContentResolver(), title, url, thumbnail);
        // The size is read as a string each time run executes, with "90" as the fallback, so a
        // changed setting applies to the next task run.
        String historySize = PreferenceManager.getDefaultSharedPreferences(context).getString("BrowserHistorySize", "90");
        // Called after every insert, with the preference string passed unparsed.
        BookmarksProviderWrapper.truncateHistory(context.getContentResolver(), historySize);
    }
}
