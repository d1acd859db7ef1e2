package cn.draromex.browser.tasks;

import android.content.Context;

/**
 * Records the page in the history as HistoryAddTask does, with the original url as thumbnail.
 * The store keeps one row per url, so a page recorded by both tasks stays one visit.
 */
public class HistorySaver implements Runnable {

    private Context context;
    private String url;
    private String originalUrl;
    private String title;

    public HistorySaver(Context context, String url, String originalUrl, String title) {
        this.context = context;
        this.url = url;
        this.originalUrl = originalUrl;
        this.title = title;
    }

    @Override
    public void run() {
        new HistoryAddTask(context, title, url, originalUrl).run();
    }
}
