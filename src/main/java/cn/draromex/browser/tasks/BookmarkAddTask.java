/*
 * Holds one bookmark or folder entry and, when run, inserts it through BookmarksProviderWrapper
 * using the context's ContentResolver. It starts no thread itself, so the caller chooses where run
 * executes.
 */
package cn.draromex.browser.tasks;

import android.content.Context;

import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * 将书签信息添加到本APP的书签
 */
public class BookmarkAddTask implements Runnable {

    private Context context;
    private String title;
    private String url;
    private String folder;
    private boolean isFolder;

    /**
     * Values are stored as given and only used in run, so the context must still be usable
     * whenever the task runs.
     */
    public BookmarkAddTask
            (final Context context, final String title, final String url, final String folder, final boolean isFolder) {
        this.title = title;
        this.context = context;
        this.url = url;
        this.folder = folder;
        this.isFolder = isFolder;
    }

    @Override
    public void run() {
        BookmarksProviderWrapper.addBookmark(context.getContentResolver(), title, url, folder, isFolder);
    }
}
