package cn.draromex.browser.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of a browser tab (set up as TabWebView is) that knows whether a page is loading.
 */
public class CustomWebView extends TabWebView {

    private boolean loading;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onLoadStarted() {
        loading = true;
    }

    public void onLoadFinished() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void doOnResume() {
        onResume();
    }

    public void doOnPause() {
        onPause();
    }

    /** Whether the view shows url now. */
    public boolean isSameUrl(String url) {
        return url != null && url.equals(getUrl());
    }

    /** After a full-screen video closes, the page takes the input back. */
    public void onExitFullscreen() {
        requestFocus();
    }
}
