package cn.draromex.browser.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.draromex.browser.R;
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
    }

    @Test
    public void httpLinksResolveToItAndTheSearchBroadcastLoadsThenReloads() {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.browser.example/")), 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = shadowOf((WebView) activity.currentWebView);
        String url = "http://m.browser.example/news/20478.html";
        activity.sendBroadcast(new Intent("search").putExtra("url", url));
        idle(10);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.mainFrame.getVisibility());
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
        assertEquals("http://api.navigation.example/navigation.html", shadowOf(home.webView).getLastLoadedUrl());

        RecyclerView list = activity.listFragment.recyclerView;
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle(50);
        }
        list.getChildAt(0).performClick(); // the item's layout is its click target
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
        try {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            list.scrollBy(0, 20000);
            for (int i = 0; i < 300 && !"网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                idle(50);
            }
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowToast.showedToast("已为您加载最新数据"));
        } finally {
            AppServer.register(server);
        }
    }
}
