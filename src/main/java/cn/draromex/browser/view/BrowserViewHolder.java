/*
 * Finds and holds the child views of one BrowserTabView host, and builds the CustomWebView that
 * shows its pages. initViews is called first: it fills the loading, error and body fields, then
 * creates the first web view, and later lookups wire the search views to the host. setupWebView
 * can run again to swap in a fresh web view, which tears down the old one. Page-started downloads
 * are fetched with the shared OkHttp client and the response is handed back to the host through
 * saveResponse.
 */
package cn.draromex.browser.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.components.BrowserWebViewClient;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.components.TabChromeClient;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.ApiClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 管理{@link BrowserTabView}控件的allocate
 */

public class BrowserViewHolder {
    /**
     * Current page view; null until the first setupWebView call, and replaced by each later call,
     * so callers should read it through getWebView rather than keep a copy.
     */
    protected CustomWebView webView;
    protected MainBodyView mainBodyView;
    protected BrowserSearchView searchView;
    protected BodyViewPager bodyPager;
    protected PagerSlidingTabStrip tabStrip;
    protected RelativeLayout moreTabLayout;
    protected RelativeLayout channelManagerLayout;
    protected InputAssistView inputAssistView;
    protected TextHelperPopup suggestionController;
    protected SearchListView suggestionList;
    protected View searchBodyView;
    protected RelativeLayout deleteLayout;
    protected ImageView clearInputIcon;
    protected RelativeLayout deleteSearchLayout;
    protected RelativeLayout webContainer;
    protected ProgressBar progressBar;
    protected RelativeLayout errorLayout;
    protected TextView netErrorText;
    protected CustomWebView channelWebView;
    protected RelativeLayout loadingLayout;
    protected ImageView loadingImage;
    protected AnimationDrawable loadingAnimation;
    /**
     * Tab view whose layout supplies every view looked up here; it is also passed to the web view
     * clients and receives downloaded responses.
     */
    protected BrowserTabView host;

    public BrowserViewHolder(BrowserTabView host) {
        this.host = host;
    }

    public void initViews() {
        initLoadingViews(host);
        errorLayout = (RelativeLayout) host.findViewById(R.id.page_error);
        netErrorText = (TextView) host.findViewById(R.id.textViewSetNetWork);
        mainBodyView = (MainBodyView) host.findViewById(R.id.main_body_view);
        mainBodyView.setTabView(host);
        webContainer = (RelativeLayout) host.findViewById(R.id.progress_and_web);
        progressBar = (ProgressBar) host.findViewById(R.id.WebViewProgress);
        // Must stay after the webContainer and progressBar lookups, because setupWebView adds the
        // new view to the container and reads the bar.
        setupWebView(false);
        searchView = (BrowserSearchView) host.findViewById(R.id.bsv_browser_search_view);
        searchView.setTabView(host);
        bodyPager = (BodyViewPager) host.findViewById(R.id.body_view_pager);
        tabStrip = (PagerSlidingTabStrip) host.findViewById(R.id.body_main_more_tl);
        moreTabLayout = (RelativeLayout) host.findViewById(R.id.body_main_more_tab_relative);
        channelManagerLayout = (RelativeLayout) host.findViewById(R.id.channel_manager);
        channelWebView = (CustomWebView) host.findViewById(R.id.channel_manager_web);
        suggestionList = (SearchListView) host.findViewById(R.id.UrlSuggestion);
        searchBodyView = host.findViewById(R.id.head_search_body);
        deleteLayout = (RelativeLayout) host.findViewById(R.id.delete_relative);
        clearInputIcon = (ImageView) host.findViewById(R.id.iv_clear_ipt);
        inputAssistView = (InputAssistView) host.findViewById(R.id.pop_bg);
        inputAssistView.setTabView(host);
        inputAssistView.setBrowserSearchView(searchView);
        // Built from the handler of the search view found above, so the searchView lookup must
        // come before this line.
        suggestionController = new TextHelperPopup(host.getContext(), searchView.getHandler());
        deleteSearchLayout = (RelativeLayout) host.findViewById(R.id.deleteSearch);
    }

    /**
     * Searches the given view rather than the host, so a caller can bind the loading views from
     * another layout; the background is set and then read back, and the cast requires that
     * drawable to be an AnimationDrawable.
     */
    public void initLoadingViews(View v) {
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loading_url_view);
        loadingImage = (ImageView) v.findViewById(R.id.loading_url_image);
        loadingImage.setBackgroundResource(R.drawable.loading_url_anim);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }


    /**
     * novelMode is only forwarded to the BrowserWebViewClient; both clients cast the host's
     * context to SparrowActivity, so a host in any other context throws ClassCastException here.
     */
    public void setupWebView(boolean novelMode) {
        CustomWebView myWebView = new CustomWebView(host.getContext());
        myWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myWebView.setWebViewClient(new BrowserWebViewClient("WEB_VIEW_SUB",
                host, (SparrowActivity) host.getContext(), novelMode));
        myWebView.setWebChromeClient(new TabChromeClient(((SparrowActivity) host.getContext()),
                host));
        // On the first call webView is null and nothing is torn down; on later calls the old view
        // leaves the container before it is destroyed.
        if (webView != null) {
            webContainer.removeView(webView);
            webView.onResume();
            webView.destroy();
        }
        // Index 0 makes the web view draw first, so any other children of the container draw over
        // it.
        webContainer.addView(myWebView, 0);
        webView = myWebView;
        // Resets the bar to the new view's progress so the previous page's value does not stay on
        // screen.
        progressBar.setProgress(webView.getProgress());
        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Only image links and plain images get items; any other hit type leaves the menu
                // empty, so no menu is shown. The image URL rides in the "EXTRA_ID_URL" extra so
                // the item handler can read it.
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                int resulttype = result.getType();
                if (resulttype == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(0, BrowserTabView.MENU_OPEN, 0, R.string.Main_MenuOpen).setIntent(intent);
                    menu.add(0, BrowserTabView.MENU_DOWNLOAD, 0, R.string.Main_MenuDownload).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                } else if (resulttype == WebView.HitTestResult.IMAGE_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(0, BrowserTabView.MENU_COPY_URL, 0, R.string.Main_MenuCopyImageUrl).setIntent(intent);
                    menu.add(0, BrowserTabView.MENU_DOWNLOAD, 0, R.string.Main_MenuDownloadImage).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                }
            }
        });

        // The URL is requested again through OkHttp asynchronously instead of being handed to a
        // system downloader; the user agent, disposition and MIME type are only logged, not sent
        // with the request.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.log("load_web_file", " url " + url + " user agent " + userAgent
                        + " contentDisposition " + contentDisposition + " mimetype " + mimetype
                        + " contentLength " + contentLength);

                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.log("load_web_file", " error " + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.log("load_web_file", " success ");
                        // Runs on OkHttp's callback thread, not the UI thread; failures above are
                        // only logged and never reach the host.
                        host.saveResponse(url, response);
                    }
                });
            }
        });
    }

    /**
     * Only GONE counts; an INVISIBLE pager returns false.
     */
    protected boolean isBodyPagerGone() {
        return bodyPager.getVisibility() == View.GONE;
    }

    public CustomWebView getWebView() {
        return webView;
    }
}
