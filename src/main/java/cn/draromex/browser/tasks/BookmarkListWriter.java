/*
 * Writes lists of bookmark URLs, titles and tags through BookmarksProviderWrapper on a thread
 * started during construction. The three lists are passed along unchanged, so how they line up is
 * decided by writeBookmarks.
 */
package cn.draromex.browser.tasks;

import android.content.Context;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

import java.util.List;

/**
 * 构造时即在新线程中写入书签列表
 */
public class BookmarkListWriter implements Runnable {

    private Context context;
    private List<String> urls;
    private List<String> titles;
    private List<String> tags;

    public BookmarkListWriter(final Context context, final List<String> urls, final List<String> titles, final List<String> tags) {
        this.urls = urls;
        this.context = context;
        this.titles = titles;
        this.tags = tags;
        // Started last, after every field is assigned. The lists are kept by reference, not
        // copied, so the caller should not change them while the write may still be running.
        new Thread(this).start();
    }

    @Override
    public void run() {
        BookmarksProviderWrapper.writeBookmarks(context.getContentResolver(), urls, titles, tags);
    }
}
