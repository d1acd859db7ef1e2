package cn.draromex.ksdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 挖宝任务(p4)：在自己的WebView里运行任务页，页面由start的参数决定
 */
public class Job4Proxy {

    public static final String JOB_URL = "http://api.ksdk.example/job/p4.html"; //任务页

    private final WebView webView;
    private volatile String workingUrl; //当前运行的页面，供其他线程读取

    Job4Proxy(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                workingUrl = url;
            }
        });
    }

    public View getView() {
        return webView;
    }

    public void start(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(JOB_URL).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        workingUrl = builder.build().toString();
        webView.loadUrl(workingUrl);
    }

    public String getWorkingUrl() {
        return workingUrl;
    }
}
