package cn.draromex.browser.model.bean;

import android.graphics.Bitmap;

/**
 * What a browser tab shows now: the view (the native home "NATIVE_VIEW", the sub web view
 * "WEB_VIEW_SUB" or a tab id), its url and its title.
 */
public class ViewTrace {
    private final String viewId;
    private String url;
    private String title;

    public ViewTrace(String viewId, String url, Bitmap favicon) {
        this.viewId = viewId;
        this.url = url;
    }

    public String getViewId() {
        return viewId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
