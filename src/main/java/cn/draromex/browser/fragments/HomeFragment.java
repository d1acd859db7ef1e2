/*
 * Hosts a start page in a WebView. onCreateView inflates the layout, finds and wires the view,
 * applies its settings and then loads a fixed navigation page. initWebView must run first because
 * configureWebSettings reads webView. Most settings come from AppState's shared preferences, each
 * with a default used when the key is missing. The proxy is switched on or off from the same
 * preferences.
 */
package cn.draromex.browser.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draromex.browser.R;
import cn.draromex.browser.config.AppConfig;
import cn.draromex.browser.utils.ProxyUtils;
import cn.draromex.browser.controllers.AppState;

import com.umeng.analytics.MobclickAgent;

public class HomeFragment extends Fragment {

    View rootView;

    /**
     * Public so the host can reach it. It is null until onCreateView has called initWebView.
     */
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root is not attached here; the framework attaches
        // the returned view.
        rootView = inflater.inflate(R.layout.home_fragment, null);
        initWebView();
        configureWebSettings();
        webView.loadUrl("http://api.navigation.example/navigation.html");
        return rootView;
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadsImagesAutomatically(AppState.getInstance().getPreferences().getBoolean("BrowserEnableImages", true));

        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(AppState.getInstance().getPreferences().getBoolean("BrowserEnableFormData", true));

        webSettings.setSavePassword(AppState.getInstance().getPreferences().getBoolean("BrowserEnablePasswords", true));

        // The stored string must be a ZoomDensity constant name, such as the default "MEDIUM"; any
        // other value makes valueOf throw IllegalArgumentException.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(AppState.getInstance().getPreferences().getString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString())));

        webSettings.setUserAgentString(AppState.getInstance().getPreferences().getString("BrowserUserAgent", AppConfig.DEFAULT_USER_AGENT));

        //Viewport setup in yo' face

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // SINGLE_COLUMN lays content out in one column that fits the view's width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);


        //Various settings
        webSettings.setAppCachePath("file:///android_asset/"); //change if desired to wherever you want a local asset cache 网页离线存储
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // CookieManager is a process-wide singleton, so this preference affects cookie acceptance
        // for every WebView in the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(AppState.getInstance().getPreferences().getBoolean("BrowserEnableCookies", true));//cookie


        webSettings.setSupportZoom(true);

        // The proxy stays off unless "BrowserEnableProxySettings" has been turned on; its default
        // is false.
        if (AppState.getInstance().getPreferences().getBoolean("BrowserEnableProxySettings", false)) {
            ProxyUtils.enableProxy(this.getContext());  //浏览器代理设置
        } else {
            ProxyUtils.disableProxy(this.getContext());
        }

        webSettings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.home_fragment_webview);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // With the default client, link navigation stays inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Needs onCreateView to have run first, because rootView is null before then.
     */
    public void setTopPadding(int topPadding) {
        rootView.setPadding(0, topPadding, 0, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause ends the same page name, so the two strings must match for the page to be
        // tracked.
        MobclickAgent.onPageStart("homeTwoActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("homeTwoActivity");
    }
}
