/*
 * Robolectric tests open NewsActivity with an action, an extra name and a URL. They check the page
 * it loads, its title bar, its share, menu and text-size popups, and the long-press image menu.
 * The last test covers AdvertisementActivity and PushActivity. The open helper starts the server
 * before each build and always adds SHAKING_TIMES as the string "0". Popups are taken as the
 * application's latest PopupWindow, must be showing, and are clicked by view id.
 */
package cn.draromex.browser.activities;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen and its menus; the ad landing and push pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * One article URL serves both as the page to load and as the text the share must carry.
     */
    private static final String ARTICLE = "http://m.browser.example/news/20480.html";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The action and the extra name are passed separately because the actions read their URL from
     * different extras, such as extra_ad_item for EXTRA_AD_URL and extra_ad_url for
     * EXTRA_NATIVE_AD_URL.
     */
    private NewsActivity open(String action, String extra, String url) throws Exception {
        StandInServer.start();
        return Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class).setAction(action)
                .putExtra(extra, url).putExtra("SHAKING_TIMES", "0")).setup().get();
    }

    /**
     * Fails the test at once if the latest popup is not showing; otherwise returns it for
     * clicking.
     */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void eachOpeningLoadsItsPageAndTheTitleIsRecorded() throws Exception {
        NewsActivity news = open("EXTRA_NEWS_URL", "EXTRA_NEWS_URL", ARTICLE);
        WebView web = news.getWebView();
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
        // Progress 100 is delivered by hand through the chrome client; the refresh button then
        // shows.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_refresh).getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "City opens new riverside park");
        assertEquals("City opens new riverside park", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
        // The received title is written asynchronously, so the test polls until a search for a
        // word from it returns 2 suggestion rows.
        until(() -> cn.draromex.browser.providers.BookmarksProviderWrapper.getUrlSuggestions(app, "riverside", false).getCount() == 2);

        NewsActivity shake = open("EXTRA_SHAKE_URL", "EXTRA_SHAKE_URL", "http://api.browser.example/task/redbag/index.html");
        // The shake page shows its own fixed title rather than waiting for one from the page.
        assertEquals("抢红包", ((TextView) shake.findViewById(R.id.news_title)).getText().toString());
        assertEquals("http://adx.example/a.html", shadowOf(open("EXTRA_AD_URL", "extra_ad_item", "http://adx.example/a.html").getWebView()).getLastLoadedUrl());
        assertEquals("http://adx.example/n.html", shadowOf(open("EXTRA_NATIVE_AD_URL", "extra_ad_url", "http://adx.example/n.html").getWebView()).getLastLoadedUrl());
        // With no URL in the extra, the screen finishes instead of loading.
        assertTrue(open("EXTRA_NATIVE_AD_URL", "extra_ad_url", null).isFinishing());
    }

    @Test
    public void shareAsksGuestsToLogInAndShowsTheForwardTask() throws Exception {
        NewsActivity news = open("EXTRA_NEWS_URL", "EXTRA_NEWS_URL", ARTICLE);
        news.findViewById(R.id.news_share).performClick();
        popup().getContentView().findViewById(R.id.button_share_news_login).performClick();
        Intent login = shadowOf(news).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A guest's login is started for a result with fromType 20.
        assertEquals(20, login.getIntExtra("fromType", 0));

        StandInSession.logIn(PrefsUtils.getPreferences(app));
        news.findViewById(R.id.news_share).performClick();
        View sheet = popup().getContentView();
        TextView counter = (TextView) sheet.findViewById(R.id.tv_share_number);
        // Before any share the counter ends in "0/5"; after the share is credited it ends in
        // "1/5".
        until(() -> counter.getText().toString().endsWith("0/5"));
        sheet.findViewById(R.id.shareWeChatCircle_transmit_news).performClick();
        run(100);
        Intent share = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(ARTICLE));
        until(() -> shadowOf(news.getWebView()).getReloadInvocations() > 0);   // the share was reported and credited
        news.findViewById(R.id.news_share).performClick();
        until(() -> counter.getText().toString().endsWith("1/5"));
    }

    @Test
    public void menuTextSizeAndImageMenuAct() throws Exception {
        NewsActivity news = open("EXTRA_NEWS_URL", "EXTRA_NEWS_URL", ARTICLE);
        WebView web = news.getWebView();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Article");
        news.findViewById(R.id.news_menu).performClick();
        ((GridView) popup().getContentView().findViewById(R.id.tollGrid)).performItemClick(null, 0, 0);
        run(100);
        Intent bookmark = next(news, EditBookmarkActivity.class);
        assertEquals("Article", bookmark.getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));

        news.findViewById(R.id.news_text_size).performClick();
        popup().getContentView().findViewById(R.id.text_size_turn_small).performClick();
        run(100);
        // The small button stores -1 as the text size and sets the WebView's text zoom to 85.
        assertEquals(-1, PrefsUtils.getPreferences(news).getInt("text_size", 0));
        assertEquals(85, web.getSettings().getTextZoom());

        String image = "http://adx.example/img?w=40&h=40&c=2e7d32";
        // An IMAGE_TYPE hit-test result makes the long-press show the image menu; the listener
        // returns true as it handles the press.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        popup().getContentView().findViewById(R.id.copy_image_url).performClick();
        run(100);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the image address puts the exact URL as the first clip item.
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void adLandingAndPushPagesLoadAndShare() throws Exception {
        StandInServer.start();
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent(app, AdvertisementActivity.class).putExtra("ad_url", "http://adx.example/landing.html")).setup().get();
        assertEquals("http://adx.example/landing.html", shadowOf((WebView) ad.findViewById(R.id.wv_ad)).getLastLoadedUrl());
        ad.findViewById(R.id.tv_ad_share).performClick();
        popup().getContentView().findViewById(R.id.shareSinaWB).performClick();
        run(100);
        boolean shared = false;   // Weibo is shared (then the screen returns to the browser)
        // The share can start more than one activity, so every queued start is drained; the test
        // passes if any of them is a chooser.
        for (Intent started = shadowOf(ad).getNextStartedActivity(); started != null; started = shadowOf(ad).getNextStartedActivity()) {
            shared |= Intent.ACTION_CHOOSER.equals(started.getAction());
        }
        assertTrue(shared);

        PushActivity push = Robolectric.buildActivity(PushActivity.class,
                new Intent(app, PushActivity.class).putExtra("url", "https://m.browser.example/notice.html")).setup().get();
        assertEquals("https://m.browser.example/notice.html", shadowOf((WebView) push.findViewById(R.id.push_webview)).getLastLoadedUrl());
        push.findViewById(R.id.maque_push_Back).performClick();
        // The push screen's back button starts SparrowActivity.
        next(push, SparrowActivity.class);
    }
}
