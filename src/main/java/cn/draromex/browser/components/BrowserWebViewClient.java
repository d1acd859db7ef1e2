/*
 * Per-tab WebViewClient that switches between the page, the error page and the loading animation,
 * keeps the address text and search bar in step with loads, and routes URLs: matching news links
 * open NewsActivity, .apk links show an update popup, and other schemes go to external apps. The
 * hasError flag links the callbacks: onReceivedError sets it, onPageStarted hides the view and
 * clears it, and onPageFinished shows either the error page or the page. In novel mode on the
 * novel site, requests are filtered and a script is injected after loading.
 */
package cn.draromex.browser.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.model.bean.ViewTrace;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.view.BrowserSearchView;
import cn.draromex.browser.view.BrowserTabView;
import cn.draromex.browser.view.UpdatePopupManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserWebViewClient extends WebViewClient {

    /**
     * Set by onReceivedError and cleared by the next onPageStarted; onPageFinished reads it to
     * choose between the error page and the page.
     */
    private boolean hasError = false;
    /**
     * Snapshot of activity.isReady() taken once at construction and not refreshed later.
     */
    public boolean activityReady = true;

    private String tabId;
    public ViewPager viewPager;

    private BrowserTabView browserView;
    private SparrowActivity activity;

    // 加载失败的页面
    RelativeLayout errorPageView;
    private RelativeLayout loadingUrlView;
    private AnimationDrawable loadingAnimation;
    TextView resetNetText;
    private boolean novelMode;   // 是否开启小说模式
    /**
     * Recomputed from the URL prefix on every onPageStarted, so it tracks the latest navigation.
     */
    private boolean isNovelSite = false;   // 是否是小说模式支持的站点:  m.xs.la


    /**
     * The ViewPager is fetched from the tab view once here and reused by onPageFinished.
     */
    public BrowserWebViewClient(String tabId, BrowserTabView browserView, SparrowActivity activity, boolean novelMode) {
        this.tabId = tabId;
        this.browserView = browserView;
        this.activity = activity;
        this.novelMode = novelMode;
        activityReady = activity.isReady();
        this.viewPager = browserView.getViewPager();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        Logger.log("load_web_cus", " cus web onPageFinished url " + url);

        // A failed load with the ViewPager hidden shows the error page and hides both the page and
        // the loading overlay.
        if (hasError && viewPager.getVisibility() == View.GONE) {
            errorPageView = browserView.getErrorPage();
            errorPageView.setVisibility(View.VISIBLE);            // 如果加载失败, 则显示失败的提醒页面
            view.setVisibility(View.GONE);                          // 同时不显示浏览的 网页

            loadingUrlView = browserView.getLoadingUrlView();
            loadingUrlView.setVisibility(View.GONE);
        } else if (view.getVisibility() == View.GONE) {
            errorPageView = browserView.getErrorPage();
            errorPageView.setVisibility(View.GONE);                 // 否则  不显示失败页面

            loadingUrlView = browserView.getLoadingUrlView();     // 不显示加载动画.
            loadingUrlView.setVisibility(View.GONE);

            loadingAnimation = browserView.getAnimationDrawable();
            loadingAnimation.stop();

            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
                view.invalidate();
            }
        }


        /**
         * 如果是  原生页, 正在编辑或百度搜索结果页, 页面加载完成后的 editTextView 内容不改变
         */
        if (!browserView.getCurrView().getViewId().equals("NATIVE_VIEW")
                && !BrowserSearchView.globalEditing
                && (!url.contains("baidu.com") || !url.contains("?word="))
                && view.getTitle() != null) {
            // Reached only off the native view, while no search edit is in progress, for URLs that
            // aren't search results carrying both baidu.com and ?word=, and when a title exists.
            // Those search pages keep the keyword set in onPageStarted.
            browserView.setUrl(view.getTitle());
        }

        ((CustomWebView) view).onLoadFinished();

        if (activity != null) {
            super.onPageFinished(view, url);
        }

        // Hides the progress bar and resets the refresh tag to 0, the counterpart of setting it to
        // 1 in onPageStarted.
        activity.getBrowserView().getProgressBar().setVisibility(View.GONE);
        browserView.getBrowserSearchView().setRefreshTag(0);

        // The script text comes from BrowserApp and is injected only when non-empty: through
        // evaluateJavascript from API 19, otherwise as a javascript: URL load, which returns no
        // result.
        if (novelMode && isNovelSite) {
            Logger.log("jsString", " finish novelJsString " + BrowserApp.getInstance().novelJsString);
            if (!TextUtils.isEmpty(BrowserApp.getInstance().novelJsString)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Logger.log("jsString", " finish sdk >=19 novelJsString " + BrowserApp.getInstance().novelJsString);
                    view.evaluateJavascript(BrowserApp.getInstance().novelJsString, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.log("jsString", " onReceiveValue " + value);
                        }
                    });
                } else {
                    Logger.log("jsString", " finish sdk <19 novelJsString " + BrowserApp.getInstance().novelJsString);
                    view.loadUrl(String.format("javascript:%s", BrowserApp.getInstance().novelJsString));
                }
            }
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Logger.log("load_web_cus", " cus web onPageStarted url " + url);
        // The previous logUrl is moved into logFromUrl before it is overwritten, so these two
        // lines must stay in this order.
        BrowserApp.getInstance().timeStart = System.currentTimeMillis();
        BrowserApp.getInstance().logFromUrl = BrowserApp.getInstance().logUrl;
        BrowserApp.getInstance().logUrl = url;

        if (url.startsWith("http://m.xs.la")) {
            isNovelSite = true;
        } else {
            isNovelSite = false;
        }

        browserView.getBrowserSearchView().setRefreshTag(1);

        // An error left over from the last load hides the view until onPageFinished decides what
        // to show, and the flag is reset for this load.
        if (hasError) {
            view.setVisibility(View.GONE);
            hasError = false;
        }

        browserView.updateNavigationButtons();
        browserView.getProgressBar().setVisibility(View.VISIBLE);
        ((CustomWebView) view).onLoadStarted();


        // The keyword is the text between word= and the next &, URL-decoded; for example
        // ...?word=a%20b&pn=1 gives "a b", which is shown with the search image. Malformed escapes
        // raise IllegalArgumentException, which is caught here.
        if (url.contains("baidu.com") && url.contains("?word=")) {
            try {
                String keyword = URLDecoder.decode(url.split("word=")[1].split("&")[0], "utf-8");
                browserView.setUrl(keyword);
                browserView.getBrowserSearchView().setSearchUrlImage(true);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Records the tab id, URL and favicon as the current trace only while the tab's web view
        // is shown.
        if (browserView != null && browserView.isWebViewShown()) {
            ViewTrace currentTrace = new ViewTrace(tabId, url, favicon);
            browserView.setCurrentTrace(currentTrace);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matching uses the lowercased URL, while the intents and the default handler receive the
        // original url.
        String lowerUrl = url.toLowerCase();

        Logger.log("load_web_cus", " cus web shouldOverrideUrlLoading url " + lowerUrl);

        // The pattern is read from the regx_news preference on every call, falling back to the
        // built-in expression, and compiled anew; matches() requires the whole URL to fit.
        Pattern newsPattern = Pattern.compile(PrefsUtils.getPreferences(activity).getString("regx_news",
                "((http|ftp|https)://)((cpu.baidu.com|m.redianribao.com|wap.redianribao.com)|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-,+!]*)?"));
        Matcher matcher = newsPattern.matcher(lowerUrl);
        // Returning true cancels the load in this tab; NewsActivity gets the link under
        // EXTRA_NEWS_URL, which is used as both the action and the extra key.
        if (matcher.matches()) {   // 如果是cus 新闻地址 ,
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.setAction("EXTRA_NEWS_URL");
            intent.putExtra("EXTRA_NEWS_URL", url);
            activity.startActivity(intent);
            return true;
        }

        if (lowerUrl.startsWith("http") || lowerUrl.startsWith("https")) {
            // Any http(s) URL containing .apk shows the update popup anchored to the bottom bar's
            // tool menu button instead of loading.
            if (lowerUrl.contains(".apk")) {
                new UpdatePopupManager(activity, activity.getUiHandler(), url).showUpdatePopup(activity.getBottomBar().getmToolMenuBtn(), activity);
            } else {
                return super.shouldOverrideUrlLoading(view, url);

            }
            return true;
        }

        // Other schemes go to outside apps as a browsable VIEW intent in a new task. If starting
        // the activity throws, the exception is logged and true is still returned, so the WebView
        // never loads the URL itself.
        try {
            Intent gotoExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            gotoExternal.addCategory(Intent.CATEGORY_BROWSABLE);
            gotoExternal.setComponent(null);
            gotoExternal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(gotoExternal);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /*
     * ....反馈加载页面错误...
     */
    @Override
    public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
        // Read by onPageFinished for this load and cleared by the next onPageStarted.
        hasError = true;

        if (activity != null) {
            errorPageView = browserView.getErrorPage();
            resetNetText = browserView.getTextResetNet();

            // The page is hidden behind the error page only while the ViewPager is hidden,
            // matching the check in onPageFinished.
            if (browserView.getViewPager().getVisibility() == View.GONE) {
                errorPageView.setVisibility(View.VISIBLE);
                browserView.getCurrentWebView().setVisibility(View.GONE);
            }

            // Listeners are reattached on every error, replacing the previous ones. A tap hides
            // the error page, starts the loading animation and reloads; onPageFinished later stops
            // the animation.
            errorPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorPageView.setVisibility(View.GONE);
                    loadingUrlView = browserView.getLoadingUrlView();
                    loadingUrlView.setVisibility(View.VISIBLE);
                    loadingAnimation = browserView.getAnimationDrawable();
                    loadingAnimation.start();
                    webView.reload();
                }
            });

            // 点击跳转到 设置页面-网络
            resetNetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });

        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * 针对 开启小说模式的 网页
     *
     * @param view
     * @param request
     * @return
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // Only in novel mode on the novel site: requests whose URL contains one of the listed
        // substrings load normally, and all others get an empty response with no MIME type,
        // encoding or data.
        WebResourceResponse resourceResponse;
        //  如果是小说模式 , 只显示 xs.la, baidu.com, baoshanhuaxue , css, js 内容
        if (novelMode && isNovelSite) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //5.0及以上
                // Lowercased so the substring checks ignore case.
                url = request.getUrl().toString().toLowerCase();
            } else {
                url = request.toString();
            }

            if (url.contains("xs.la")
                    || url.contains("baidu.com")
                    || url.contains("baoshanhuaxue")
                    || url.contains(".css")
                    || url.contains(".js")) {
                resourceResponse = super.shouldInterceptRequest(view, request);
            } else {  //  其余请求返回空响应
                resourceResponse = new WebResourceResponse(null, null, null);
            }
        } else {
            resourceResponse = super.shouldInterceptRequest(view, request);
        }
        return resourceResponse;
    }
}
