/*
 * Holds a bookmark's title and url, fixed at construction.
 */
package cn.draromex.browser.model.items;

/**
 * A bookmark as BookmarksProviderWrapper.getBookmarkById returns it.
 */
public class BookmarkItem {

    private String title;
    private String url;

    public BookmarkItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
