package cn.draromex.browser.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.fragments.HomeFragment;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowWebIconDatabase.class)
public class MainActivityTest {

    /** Robolectric has no web view provider; the device's (Chromium) icon database does nothing. */
    @Implements(WebIconDatabase.class)
    public static class ShadowWebIconDatabase {
        /**
         * Returns an anonymous WebIconDatabase whose overridden methods do nothing, so the
         * screen's icon database calls have no effect under the test runner.
         */
        @Implementation
        protected static WebIconDatabase getInstance() {
            return new WebIconDatabase() {
                public void open(String path) { }
                public void close() { }
                public void removeAllIcons() { }
                public void requestIconForPageUrl(String url, IconListener listener) { }
                public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
                public void retainIconForPageUrl(String url) { }
                public void releaseIconForPageUrl(String url) { }
            };
        }
    }

    @Before
    public void freshProcess() {
        // The screen keeps its page and header state in statics, which outlive one test here.
        MainActivity.currentPage = 0;
        MainActivity.headerProgress = 1;
    }

    private static void idle(int millis) {
        // Runs the main-looper tasks due within the given time, including those posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aLinkFromAnotherAppLoadsGoesBackAndForwardAndOpensTheToolMenu() throws Exception {
        StandInServer.start();
        String link = "http://m.browser.example/news/20480.html";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.currentWebView);
        assertEquals(link, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.mainFrame.getVisibility());   // the page shows over the home pages
        String next = "http://m.browser.example/news/20479.html"; // a link followed in the page
        // The shadow web view keeps no real history; pushing both entries gives the back and
        // forward buttons something to move between.
        web.pushEntryToHistory(link);
        web.pushEntryToHistory(next);
        activity.findViewById(R.id.PreviousBtn).performClick();
        assertEquals(link, activity.currentWebView.getUrl());
        activity.findViewById(R.id.NextBtn).performClick();
        assertEquals(next, activity.currentWebView.getUrl());

        // an address typed without scheme loads as http
        activity.urlEditText.setText("m.example.org/page");
        activity.findViewById(R.id.GoBtn).performClick();
        assertEquals("http://m.example.org/page", web.getLastLoadedUrl());

        activity.findViewById(R.id.ToolMenuBtn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertTrue(menu.getContentView().findViewById(R.id.tollGrid).isShown());
        menu.getContentView().findViewById(R.id.ll_tool_settings).performClick();
        // Idles 10 ms before reading the started activity, so that work posted by the menu click
        // gets to run.
        idle(10);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabPanelOpensAddsATabAndCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View panel = activity.findViewById(R.id.relative_addTab);
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.linear_add_web);
        CustomWebView first = activity.currentWebView;
        activity.findViewById(R.id.NewTabBtn).performClick();
        idle(10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel holds one card per open tab: one here, two after a tab is added.
        assertEquals(1, cards.getChildCount());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(10);
        assertEquals(View.GONE, panel.getVisibility());
        // After back closes the panel, the first tab's web view is still the one in the flipper's
        // first slot.
        assertEquals(first.getParent(), activity.tabFlipper.getChildAt(0));

        activity.findViewById(R.id.NewTabBtn).performClick();
        idle(10);
        activity.findViewById(R.id.relative_addTab_add).performClick();
        idle(10);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.currentWebView != first);
        // The new tab's web view takes slot 0 of the flipper, and the tab counter reads "2".
        assertEquals(activity.currentWebView.getParent(), activity.tabFlipper.getChildAt(0));
        assertEquals("2", ((TextView) activity.findViewById(R.id.number)).getText().toString());
        activity.findViewById(R.id.NewTabBtn).performClick();
        idle(10);
        assertEquals(2, cards.getChildCount());
        activity.findViewById(R.id.add_return_btn).performClick();
        idle(10);
        assertEquals(View.GONE, panel.getVisibility());
        // The return button both hides the panel and removes its cards.
        assertEquals(0, cards.getChildCount());

        // a page's full-screen video shows in the video frame and goes again
        View video = new View(activity);
        // showCustomView must move the given view into the video container and show it;
        // hideCustomView hides the container and shows the tab flipper again.
        activity.showCustomView(video, () -> { }, true);
        View videoFrame = activity.findViewById(R.id.videoContainer);
        assertEquals(videoFrame, video.getParent());
        assertEquals(View.VISIBLE, videoFrame.getVisibility());
        activity.hideCustomView(true);
        assertEquals(View.GONE, videoFrame.getVisibility());
        assertEquals(View.VISIBLE, activity.tabFlipper.getVisibility());
    }

    @Test
    public void typedTextIsSuggestedAndSearchedWithItsSpaces() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = shadowOf((WebView) activity.currentWebView);
        ListView list = (ListView) activity.findViewById(R.id.UrlSuggestion);
        activity.urlEditText.setText("hello world");
        // Waits up to 300 rounds, each a 10 ms sleep plus a 10 ms idle, for suggestions whose
        // first row has the typed text in column 1.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0
                || !"hello world".equals(((Cursor) list.getAdapter().getItem(0)).getString(1))); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("hello world", ((Cursor) list.getAdapter().getItem(0)).getString(1)); // the search row
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The space stays as typed in the loaded search URL.
        assertEquals("http://m.baidu.com/s?word=hello world", web.getLastLoadedUrl());

        activity.urlEditText.setText("good news ");
        activity.findViewById(R.id.GoBtn).performClick();
        // The trailing space of "good news " is dropped before the text goes into the search URL.
        assertEquals("http://m.baidu.com/s?word=good news", web.getLastLoadedUrl());
    }

    @Test
    public void httpLinksResolveToItAndTheSearchBroadcastLoadsThenReloads() {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.browser.example/")), 0);
        // The manifest makes MainActivity the handler for https view intents.
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(10);
        // The screen asks for its permissions with request code 120 on start.
        assertEquals(120, shadowOf(activity).getLastRequestedPermission().requestCode); // the screen asks for its permissions
        ShadowWebView web = shadowOf((WebView) activity.currentWebView);
        String url = "http://m.browser.example/news/20478.html";
        activity.sendBroadcast(new Intent("search").putExtra("url", url));
        idle(10);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.mainFrame.getVisibility());
        // Broadcasting the same URL a second time reloads the page instead of loading it again, so
        // the reload count is 1.
        activity.sendBroadcast(new Intent("search").putExtra("url", url));
        idle(10);
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void theOldHomeListsTheServersNewsAndOpensOneInTheBrowser() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HomeFragment home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        // HomeFragment's web view must have loaded the navigation page on start.
        assertEquals("http://api.navigation.example/navigation.html", shadowOf(home.webView).getLastLoadedUrl());

        RecyclerView list = activity.listFragment.recyclerView;
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle(50);
        }
        list.getChildAt(0).performClick(); // the item's layout is its click target
        // The click's work is given 1100 ms of main-looper time before the URL is read.
        idle(1100);
        assertTrue(activity.currentWebView.getUrl().startsWith("http://m.browser.example/news/"));
        assertEquals(View.VISIBLE, activity.mainFrame.getVisibility());
    }

    @Test
    public void theOldHomesListChangesOnTheMainThreadAndTellsOfMoreOnlyWhenItCame() throws Exception {
        StandInServer server = StandInServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.listFragment.recyclerView;
        activity.listFragment.refreshLayout.autoRefresh(true);   // the first refresh starts at once
        // Sleeping without idling lets the answer arrive on its network thread while the main
        // looper holds back the list change, so the count must still be 0.
        Thread.sleep(1000);   // its answer comes on a network thread: the list changes only on the main one
        assertEquals(0, list.getAdapter().getItemCount());
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            idle(50);
        }

        // a load-more whose request fails tells only of the failure
        server.route("*", "/api/newslist.ashx", call -> {
            throw new IOException("no answer");
        });
        // From here on every news list request throws, so the load-more started below fails; the
        // try makes sure the server is registered again either way.
        try {
            // Gives the list a 480×300 size so it lays out its rows; scrolling 20000 pixels then
            // reaches the end and starts a load-more.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            list.scrollBy(0, 20000);
            for (int i = 0; i < 300 && !"网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                idle(50);
            }
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
            // The failure toast must be the only message: the toast for newly loaded data must not
            // have been shown.
            assertFalse(ShadowToast.showedToast("已为您加载最新数据"));
        } finally {
            AppServer.register(server);
        }
    }
}
