/*
 * Shows one web view that loads a fixed navigation page, together with an error image and
 * network-error text that the host can reach through getters. The inner holder binds the views in
 * bindViews and then, in configureSettings, applies WebSettings, cookie and proxy choices read
 * from the AppState preferences. The web view client is built in bindViews with the holder's
 * callback, so setCallback has to be called before onCreateView for the client to receive it. Page
 * start and end are reported to Umeng analytics in onResume and onPause.
 */
package cn.draromex.browser.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.config.AppConfig;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.components.DefaultWebView;
import cn.draromex.browser.components.MainWebViewClient;
import cn.draromex.browser.controllers.AppState;
import cn.draromex.browser.utils.ProxyUtils;
import cn.draromex.browser.view.TabCallback;

import com.umeng.analytics.MobclickAgent;

public class BodyWebViewFragment extends Fragment {

    /**
     * Non-static so that it can reach the fragment's getActivity and getContext when it builds the
     * client and the proxy settings.
     */
    public class WebViewHolder {
        protected TabCallback callback;

        protected DefaultWebView webView;
        protected View rootView;
        protected RelativeLayout errorImage;
        protected TextView netWorkErrorText;


        public WebViewHolder bindViews(View rootView) {
            this.webView = (DefaultWebView) rootView.findViewById(R.id.home_fragment_webview);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setLongClickable(true);
            webView.setDrawingCacheEnabled(true);
            // The client captures the callback now, so a later setCallback changes the field but
            // not this client; the host activity is cast to SparrowActivity here.
            webView.setWebViewClient(new MainWebViewClient("WEB_VIEW_MAIN", callback, (SparrowActivity) getActivity()));
            webView.setWebChromeClient(new WebChromeClient());

            errorImage = (RelativeLayout) rootView.findViewById(R.id.error_image);
            netWorkErrorText = (TextView) rootView.findViewById(R.id.textViewSetNetWork);

            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @SuppressWarnings("deprecation")
        public WebViewHolder configureSettings() {
            WebSettings mainSettings = webView.getSettings();

            mainSettings.setLoadsImagesAutomatically(true);


            mainSettings.setUseWideViewPort(true);
            mainSettings.setSaveFormData(AppState.getInstance().getPreferences().getBoolean("BrowserEnableFormData", true));
            mainSettings.setSavePassword(AppState.getInstance().getPreferences().getBoolean("BrowserEnablePasswords", true));
            // The stored preference must be the name of a ZoomDensity constant, since valueOf
            // throws IllegalArgumentException for any other string; the default is MEDIUM.
            mainSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(AppState.getInstance().getPreferences().getString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString())));
            mainSettings.setUserAgentString(AppState.getInstance().getPreferences().getString("BrowserUserAgent", AppConfig.DEFAULT_USER_AGENT));
            mainSettings.setUseWideViewPort(true);

            mainSettings.setLoadWithOverviewMode(true);

            mainSettings.setUseWideViewPort(true);

            mainSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            mainSettings.setJavaScriptEnabled(true);

            mainSettings.setAppCachePath("file:///android_asset/");
            mainSettings.setAppCacheEnabled(true);
            mainSettings.setDomStorageEnabled(true);

            mainSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            CookieManager cookieManager = CookieManager.getInstance();
            // Cookie acceptance is set on the process-wide CookieManager, so it applies beyond
            // this one web view.
            cookieManager.setAcceptCookie(AppState.getInstance().getPreferences().getBoolean("BrowserEnableCookies", true));

            mainSettings.setSupportZoom(true);


            // The proxy is off unless the preference is set; one of the two branches runs on every
            // configure, so the preference's current value is applied each time.
            if (AppState.getInstance().getPreferences().getBoolean("BrowserEnableProxySettings", false)) {
                ProxyUtils.enableProxy(getContext());
            } else {
                ProxyUtils.disableProxy(getContext());
            }

            mainSettings.setSupportMultipleWindows(true);
            mainSettings.setAppCacheEnabled(true);
            mainSettings.setDatabaseEnabled(true);
            mainSettings.setDomStorageEnabled(true);

            return this;
        }
    }


    private WebViewHolder holder = new WebViewHolder();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.body_webview_fragment,null);
       // bindViews must run before configureSettings, which reads the webView that bindViews
       // assigns.
       holder.bindViews(root).configureSettings();
        holder.webView.loadUrl("http://api.nav-host.example/static/navigation.html");
        return root;
    }


    public void setCallback(TabCallback callback) {
        this.callback = callback;
        // The holder copy is the one bindViews reads when it creates the web view client.
        holder.callback = callback;
    }

    private TabCallback callback;


    /**
     * Returns null before onCreateView has bound the views.
     */
    public TextView getNetWorkErrorText() {
        return holder.netWorkErrorText;
    }



    public RelativeLayout getErrorImage(){
        return holder.errorImage;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("homeTwoActivity"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("homeTwoActivity");
    }

    /**
     * Needs onCreateView to have run, since the web view is bound only there.
     */
    public void loadUrl(String url){
        holder.webView.loadUrl(url);
    }


}
