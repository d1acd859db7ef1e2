/*
 * Passes the replaceExisting flag to BookmarksProviderWrapper.writeFlag on a thread started by the
 * constructor, so creating the object is enough to trigger the write.
 */
package cn.draromex.browser.tasks;

import android.content.Context;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * 构造时即在新线程中写入书签
 */
public class BookmarkFlagWriter implements Runnable {

    private Context context;
    private boolean replaceExisting;

    public BookmarkFlagWriter(Context context, boolean replaceExisting) {
        this.context = context;
        this.replaceExisting = replaceExisting;
        // The thread starts after both fields are assigned, so run sees them set. Calling run
        // again by hand would write a second time.
        new Thread(this).start();
    }

    @Override
    public void run() {
        BookmarksProviderWrapper.writeFlag(context.getContentResolver(), replaceExisting);
    }
}
