package cn.draromex.browser.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Status bar colours, the common WebView set-up and a few small shared steps of the screens.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** Colours the status bar (Android 5+) with the colour resource and fits its icons to it. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
            initStatusBar(activity);
        }
    }

    /** Dark status bar icons on a light status bar colour, light ones on a dark colour (Android 6+). */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            int color = window.getStatusBarColor();
            double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (luminance > 0.6) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** The settings every page view of the app uses: scripts, DOM storage, pages fitted to the width. */
    public static void initWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * Whether this install runs the channel variant, where the home swaps its app-try, rebate
     * and lottery tiles and the ad SDK is not started. The config download keeps the switch as
     * "alt_channel"; until it has, def answers.
     */
    public static boolean isAltChannel(Context context, boolean def) {
        return PrefsUtils.getPreferences(context).getBoolean("alt_channel", def);
    }

    /** Hook after a page of news has loaded (called off the main thread); nothing else needs it here. */
    public static void onNewsLoaded(Context context) {
    }

    /** Runs script in the page. */
    public static void evaluateJs(WebView webView, String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /** Sends what with obj (e.g. a server message to show) to handler. */
    public static void sendMessage(int what, Handler handler, String obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
