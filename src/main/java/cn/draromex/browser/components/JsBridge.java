/*
 * Object exposed to page JavaScript whose annotated methods forward log lines, reading-linger
 * limits and scroll distances to a PageLingerDetector and report the WebView's size. The detector
 * and the WebView are injected through setters. Calls that need the detector are skipped while it
 * is unset, but vx and vy dereference webView directly, and so does startpld once a detector is
 * set, so setWebView must come first.
 */
package cn.draromex.browser.components;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.draromex.browser.activation.PageLingerDetector;

public class JsBridge {

    private static final String LOG_TAG = "jns_call";
    private PageLingerDetector lingerDetector;
    private WebView webView;

    public void setLingerDetector(PageLingerDetector lingerDetector) {
        this.lingerDetector = lingerDetector;
    }

    // 输出 JS 传来的日志
    @JavascriptInterface
    public void log(String message) {
        Log.d(LOG_TAG, message);
    }

    /**
     * max : 最大阅读时长; 单位: s
     * base: 基准阅读时长; 单位: s
     * extra: 额外阅读时长; 单位: s
     *
     * @param max
     * @param base
     * @param extra
     */
    @JavascriptInterface
    public void setLinger(int max, int base, int extra) {
        Log.d(LOG_TAG, "setLinger " + max + "," + base + "," + extra);

        if (lingerDetector != null) {
            lingerDetector.setLinger(max, base, extra);
        } else {
            Log.d(LOG_TAG, "setLinger pld is null!");
        }
    }

    /**
     * 用户向上滚屏
     *
     * @param distance
     */
    @JavascriptInterface
    public void lingerUp(int distance) {
        if (lingerDetector != null) {
            lingerDetector.up(distance);
        }
    }

    /**
     * @param base 基准时长
     * @param extra 额外阅读时长
     */
    @JavascriptInterface
    public void setFor(int base, int extra) {
        Log.d(LOG_TAG, "set For called (base: " + base + ", extra: " + extra + ")");
        if (lingerDetector != null) {
            // setFor is forwarded only once the detector has a clock, whereas setLinger needs just
            // the detector.
            if (lingerDetector.getClock() != null) {
                Log.d(LOG_TAG, "clock set For (base: " + base + ", extra: " + extra + ")");
                lingerDetector.setFor(base, extra);
            }
        }
    }

    @JavascriptInterface
    public int vx() {
        return webView.getWidth();
    }

    @JavascriptInterface
    public int vy() {
        return webView.getHeight();
    }


    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void startpld() {
        if (lingerDetector != null) {
            // The WebView's hashCode, as a string, identifies this start to the detector.
            lingerDetector.started(String.valueOf(webView.hashCode()));
        }
    }
}
