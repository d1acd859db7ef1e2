/*
 * Chrome client for the news screen. It drives the progress bar and loading overlay found two
 * levels above the WebView, passes formatted page titles to the activity, records history and
 * supplies a cached default video poster.
 */
package cn.draromex.browser.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.network.StringUtils;

public class NewsChromeClient extends WebChromeClient {

    private Bitmap defaultVideoPoster = null;
    private NewsActivity activity;
    private ProgressBar progressBar;
    private LinearLayout loadingLayout;


    public NewsChromeClient(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Views are looked up from the WebView's grandparent, and only when that is a
        // RelativeLayout; with any other parent layout nothing is updated.
        View parentLayout = (View) view.getParent();
        if (parentLayout != null) {
            View rootLayout = (View) parentLayout.getParent();
            if (rootLayout != null && rootLayout instanceof RelativeLayout) {
                progressBar = (ProgressBar) rootLayout.findViewById(R.id.news_web_progress_bar);
                progressBar.setProgress(newProgress);
                // Injected on every progress tick, this script plays the first video element if
                // the page has one.
                view.loadUrl("javascript:" + "if(document.getElementsByTagName(\"video\").length != 0 ){\n" +
                        "        document.getElementsByTagName(\"video\")[0].play();\n" +
                        "    }");

                // At 100 the overlay and the bar are hidden, the refresh icon is shown and the
                // activity leaves its loading state.
                if (newProgress == 100) {
                    loadingLayout = (LinearLayout) rootLayout.findViewById(R.id.aty_new_linear_loading);
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    activity.showRefreshIcon();
                    activity.isPageLoading = false;
                }
            }
        }
    }

    //须重写此方法以控制标题
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.updateBackButton();

        if (title != null) {
            String formattedTitle = StringUtils.formatTitle(title);

            activity.setTitle(formattedTitle);
            activity.setBookmarkTitle(formattedTitle);


            // History is written only when isNoHistory is true (also the default when unset), the
            // WebView has a URL, and that URL is neither of the two fixed pages.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNoHistory", true)) {
                if (view != null && view.getUrl() != null && !view.getUrl().equals("http://api.browser-news.example/News/Index") && !view.getUrl().equals("file:///android_asset/sh_pear_1.html")) {
                    activity.addToHistory(title, view.getUrl(), view.getOriginalUrl());
                }
            }
        }
    }


    @Override
    public Bitmap getDefaultVideoPoster() {
        // Decoded once on the first request and reused afterwards.
        if (defaultVideoPoster == null) {
            defaultVideoPoster = BitmapFactory.decodeResource(
                    activity.getResources(), R.drawable.default_video_poster);
        }
        return defaultVideoPoster;
    }

}
