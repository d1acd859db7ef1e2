/*
 * Lets the novel page, through the JavaScript object "jsResource", close the MissionActivity it
 * covers.
 */
package cn.draromex.browser.jsInterface;

import android.webkit.JavascriptInterface;

import cn.draromex.browser.activities.MissionActivity;

/**
 * 小说页的 JS 对象 "jsResource"：小说页盖住了任务中心的标题栏，由页面关闭小说
 */
public class JsNovelSourceInterface {

    private final MissionActivity activity;

    public JsNovelSourceInterface(MissionActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        // The call arrives on a WebView background thread, so finish is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
