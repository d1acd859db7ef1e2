/*
 * Chrome client for browser tabs. It mirrors load progress into the browser view's progress bar,
 * hands fullscreen custom views to the activity, saves favicons and history on background threads,
 * and updates the tab's address text from titles or search keywords. For a new-window request the
 * focused link is loaded in the current WebView instead.
 */
package cn.draromex.browser.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.tasks.FaviconSaver;
import cn.draromex.browser.tasks.HistorySaver;
import cn.draromex.browser.view.BrowserSearchView;
import cn.draromex.browser.view.BrowserTabView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TabChromeClient extends WebChromeClient {
    private SparrowActivity activity = null;
    private Bitmap defaultVideoPoster = null;
    private BrowserTabView tabView;

    public TabChromeClient(SparrowActivity activity, BrowserTabView tabView) {
        this.activity = activity;
        this.tabView = tabView;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Decoded lazily once and reused on later calls.
        if (defaultVideoPoster == null) {
            defaultVideoPoster = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.default_video_poster);
        }
        return defaultVideoPoster;
    }

    public BrowserTabView getTabView() {
        return tabView;
    }

    public void setTabView(BrowserTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.onShowCustomView(view, callback, false);
    }

    @Override
    public void onHideCustomView() {
        activity.onHideCustomView(false);
        super.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.getBrowserView().getProgressBar().setProgress(newProgress);

        // When loading completes the bar is filled and then hidden.
        if (newProgress == 100) {
            activity.getBrowserView().getProgressBar().setProgress(100);
            activity.getBrowserView().getProgressBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap bitmap) {
        // Each icon gets a new thread running FaviconSaver, keeping the saving off the UI thread.
        new Thread(new FaviconSaver(activity, view.getUrl(), view.getOriginalUrl(), bitmap)).start();
        super.onReceivedIcon(view, bitmap);
    }

    @Override
    public synchronized boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
        // requestFocusNodeHref is asked to put the focused link's href into the message data under
        // "url", which is read back right away and loaded in the current tab.
        Message href = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(href);
        String url = href.getData().getString("url");
        activity.getBrowserView().getCurrentWebView().loadUrl(url);
        // The default WebChromeClient implementation returns false, so no new window is created.
        return super.onCreateWindow(view, isDialog, userGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // While the native view is shown or the search box is being edited, the address text is
        // left unchanged.
        if (tabView.getCurrView().getViewId().equals("NATIVE_VIEW") || BrowserSearchView.globalEditing) {
            super.onReceivedTitle(view, title);
            return;
        }

        String url = view.getUrl();

        // Search URLs show the decoded text between word= and the next &, for example
        // ...?word=a%20b gives "a b"; malformed escapes are caught.
        if (url.contains("baidu.com") && url.contains("?word=")) {
            try {
                String keyword = URLDecoder.decode(url.split("word=")[1].split("&")[0], "utf-8");
                tabView.setUrl(keyword);
                tabView.getBrowserSearchView().setSearchUrlImage(true);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            // With a title, it becomes both the view title and the address text; without one, the
            // raw URL is shown.
            if (title != null) {
                tabView.getCurrView().setTitle(title);
                tabView.setUrl(title);
            } else {
                tabView.setUrl(view.getUrl());
            }

            activity.getBrowserView().getBrowserSearchView().setSearchUrlImage(false);

            // History is recorded when isNoHistory is true (the default when unset), the native
            // view is hidden and the URL isn't one of the two fixed pages; it is passed both to
            // the activity and to HistorySaver on its own thread.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNoHistory", true)) {
                if (tabView != null && tabView.isNativeHidden()) {

                    if ((!view.getUrl().equals("http://api.browser-news.example/News/Index"))
                            && (!view.getUrl().equals("file:///android_asset/sh_pear_1.html"))) {
                        activity.addToHistory(title, view.getUrl(), view.getOriginalUrl());
                        new Thread(new HistorySaver(activity, view.getUrl(), view.getOriginalUrl(), title)).start();
                    }
                }
            }
        }
        super.onReceivedTitle(view, title);
    }
}
