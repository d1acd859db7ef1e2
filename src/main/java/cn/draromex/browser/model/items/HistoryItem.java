/*
 * Holds one history entry: its id, title, url, favicon bitmap and bookmark flag. The flag is the
 * only value that can change after construction.
 */
package cn.draromex.browser.model.items;

import android.graphics.Bitmap;

/**
 * One history row of HistoryExpandableAdapter.
 */
public class HistoryItem {

    private long id;
    private String title;
    private String url;
    private boolean bookmark;
    private Bitmap favicon;

    public HistoryItem(long id, String title, String url, boolean bookmark, Bitmap favicon) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.bookmark = bookmark;
        this.favicon = favicon;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    /**
     * Lets the row's bookmark state flip in place without building a new item.
     */
    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public Bitmap getFavicon() {
        return favicon;
    }
}
