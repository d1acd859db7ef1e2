/*
 * Runs one job page in a WebView that the caller can place through getView. start builds the page
 * address from JOB_URL plus the given parameters and loads it. The page calls back through the
 * "ksdk" JavaScript object, and digDone and stop turn those calls into IntHolder events posted on
 * the main thread. workingUrl is updated both by start and by every page start, so it reflects the
 * latest navigation.
 */
package cn.draromex.ksdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draromex.browser.floatdig.IntHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 挖宝任务(p4)：在自己的WebView里运行任务页，页面由start的参数决定；
 * 任务页通过JS对象"ksdk"报告状态，以IntHolder发到EventBus(2：挖宝完成，0：任务结束)
 */
public class Job4Proxy {

    public static final String JOB_URL = "http://api.ksdk.example/job/p4.html"; //任务页

    private final WebView webView;
    /**
     * Updated by start and again on each page start, so redirects and later navigations inside the
     * page are reflected too.
     */
    private volatile String workingUrl; //当前运行的页面，供其他线程读取

    /**
     * Created only through KSdkContext.newJob4Proxy, which checks the p4 switch first.
     */
    Job4Proxy(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "ksdk");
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

    /**
     * Each map entry becomes a URL-encoded query parameter in the map's iteration order; params
     * must not be null.
     */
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

    @JavascriptInterface
    public void digDone() {
        post(2);
    }

    @JavascriptInterface
    public void stop() {
        post(0);
    }

    private void post(final int state) {
        // JS的调用不在主线程，收到事件的界面要在主线程里处理
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new IntHolder(state));
            }
        });
    }
}
