package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valvorix.ad.sdk.util.DebugLog;

/**
 * IntentWebViewClient(客户端处理包含有自定义协议的链接)
 */
public class IntentWebViewClient extends WebViewClient {

    private Activity activity;

    public IntentWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        String lowerUrl = url.toLowerCase();

        if (!(lowerUrl.startsWith("http") ||
                lowerUrl.startsWith("https") ||
                lowerUrl.startsWith("file:///android_asset"))) {
            //如果是app自定义的跳转协议
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivity(intent);
            } catch (Exception e) {
                DebugLog.error("error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
