/*
 * Stand-in for the novel service SDK (pear.com.novelsdk.NovelSdk), whose service can't be had.
 * Login signs the member in locally and hands back the member's page on the novel host;
 * NovelWebView is a WebView that loads a URL and reports its page states.
 */
package pear.com.novelsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pear.com.novelsdk.listener.OnLoginListener;
import pear.com.novelsdk.listener.OnWebListenState;

public class NovelSdk {

    private static final String NOVEL_PAGE = "http://novel.example/index.html";

    private static final NovelSdk instance = new NovelSdk();

    public static NovelSdk Instance() {
        return instance;
    }

    public WebView NovelWebView(Activity activity, String url, final OnWebListenState listener) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.shouldOverrideUrlLoading(view, url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    /** Reports on the main thread: a member id signs in (and gets its page when showView); none fails. */
    public void Login(Activity activity, final boolean showView, final String memberId, String nickName,
                      final String deviceId, String appType, String channel, String extra,
                      final OnLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(memberId)) {
                    listener.OnLoginFail("未登录");
                    return;
                }
                listener.OnLoginSuccess(memberId);
                if (showView) {
                    listener.OnLoginViewSuccess(Uri.parse(NOVEL_PAGE).buildUpon()
                            .appendQueryParameter("memberid", memberId)
                            .appendQueryParameter("deviceid", deviceId).build().toString());
                }
            }
        });
    }
}
