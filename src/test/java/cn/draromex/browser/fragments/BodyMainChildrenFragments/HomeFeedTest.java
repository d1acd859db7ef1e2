/*
 * Robolectric tests of the main screen's home feed, each opening SparrowActivity through
 * Screens.main and driving it with the Screens waits. They cover the recommend list's paging, a
 * failed load followed by a good refresh, the ad and news rows opening in the browser's WebView,
 * the channel tabs with their channel manager page and its JavaScript bridge, and the task tiles
 * with the treasure badge. Tests that reroute a StandInServer path to a failure restore the routes
 * with AppServer.register in a finally block, and closeScreens runs after every test.
 */
package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.floatdig.IntHolder;
import cn.draromex.browser.jsInterface.JsChannelManagerInterface;
import cn.draromex.browser.view.BodyViewPager;
import cn.draromex.browser.view.BrowserTabView;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed, its ads, the channel tabs and their manager page, the task tiles and the treasure badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @After
    public void closeScreens() {
        Screens.close();
    }


    /**
     * Measures and lays the list out at 480 by 8000 pixels so it attaches rows, then returns the
     * first attached row whose three-image news title equals text; rows without that title view
     * are skipped, and an item beyond the laid-out height is reported missing by the
     * AssertionError.
     */
    private static View rowWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.news_item_three_title) != null
                    && text.equals(((TextView) row.findViewById(R.id.news_item_three_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String loaded(SparrowActivity activity) {
        return shadowOf(activity.getBrowserView().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void feedLoadsMoreOpensNewsAndShowsItsAd() throws Exception {
        SparrowActivity activity = main();
        RecommendFragment feed = activity.getBrowserView().getRecommendFragment();
        RecyclerView list = feed.getNewsRecyclerView();
        until(() -> list.getAdapter().getItemCount() >= 9);   // a page of news and the feed ad
        int firstPage = list.getAdapter().getItemCount();
        // A 20000-pixel scroll reaches the end of the list, which asks for the next page; the wait
        // needs the count to pass the first page.
        list.scrollBy(0, 20000);
        until(() -> list.getAdapter().getItemCount() > firstPage);

        // a "more" that fails, then a good refresh: the end of the list loads more again
        StandInServer server = StandInServer.start();
        // Every news list request now gets a 500 with an empty body, so loading more fails and the
        // feed shows its failure toast.
        server.route("*", "/api/newslist.ashx", call -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        try {
            until(() -> {
                list.scrollBy(0, 20000);   // on each wait: the list may not have laid out its new rows yet
                return "网络情况不佳,请您检查网络情况".equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            AppServer.register(server);
        }
        int beforeRefresh = list.getAdapter().getItemCount();
        feed.refreshLayout.autoRefresh(true);
        Thread.sleep(1000);   // the answer comes on a network thread: the list changes only on the main one
        // One second of real time passes without the main looper running, so an unchanged count
        // shows the refreshed page has not been applied from the network thread.
        assertEquals(beforeRefresh, list.getAdapter().getItemCount());
        until(() -> list.getAdapter().getItemCount() > beforeRefresh);
        int refreshed = list.getAdapter().getItemCount();
        // After the good refresh, scrolling to the end must grow the list again, which shows the
        // failed load did not stop paging.
        until(() -> {
            list.scrollBy(0, 20000);
            return list.getAdapter().getItemCount() > refreshed;
        });

        rowWithText(list, "Feed offer").performClick();
        // The ad row opens its landing address, checked by prefix only because more parameters
        // follow.
        assertTrue(loaded(activity).startsWith("http://adx.example/landing?pid=YOUR_AD_POS_ID"));
        activity.getBrowserView().onComplete();
        rowWithText(list, "City opens new riverside park").performClick();
        assertEquals("http://m.browser.example/news/20480.html", loaded(activity));

        // more until the news runs out: the tip, and no cached rows again after the good loads
        activity.getBrowserView().onComplete();
        int shown = 0;
        // Up to ten rounds scroll to the end and run the clock a second, recording the count
        // before each scroll, and stop once the latest toast is the end-of-news tip; the final
        // equality shows the scroll that brought the tip added no rows.
        for (int i = 0; i < 10 && !"没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shown = list.getAdapter().getItemCount();
            list.scrollBy(0, 20000);
            run(1000);
        }
        assertEquals("没有更多新闻了", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void channelTabsShowTheirPagesAndTheManagerChangesThem() throws Exception {
        // a first start whose channel list fails: the default tabs
        StandInServer server = StandInServer.start();
        server.route("*", "/api/ChannelList.ashx", call -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        try {
            // With the channel list failing, this first start must show the four fixed default
            // titles in order.
            BodyViewPager first = main().getBrowserView().getViewPager();
            until(() -> first.getAdapter() != null);
            String[] titles = {"推荐", "热点", "视频", "汽车"};
            assertEquals(titles.length, first.getAdapter().getCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], first.getAdapter().getPageTitle(i));
            }
        } finally {
            AppServer.register(server);
            // The first screen is closed before the next main, so the second start fetches the
            // server's channel list, which gives five pages.
            Screens.close();
        }

        SparrowActivity activity = main();
        BrowserTabView tabs = activity.getBrowserView();
        BodyViewPager pager = tabs.getViewPager();
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        assertEquals("Local", pager.getAdapter().getPageTitle(1));
        // Selecting the second tab and running 200 ms lets its fragment load its channel page into
        // the WebView.
        pager.setCurrentItem(1);
        run(200);
        WebView channel = (WebView) ((BodyMainTabFragment) tabs.getFragments().get(1)).getView().findViewById(R.id.body_main_tab_web);
        String page = shadowOf(channel).getLastLoadedUrl();
        // The page must be the channel address with a uid parameter and contain no "_mq"; the
        // message shows the actual address on failure.
        assertTrue(page, page.startsWith("http://m.browser.example/channel/local?uid=") && !page.contains("_mq"));

        tabs.expandOrCollapse();   // the manager opens from the collapsed header
        run(300);
        tabs.getChannelManagerView().performClick();
        WebView manager = tabs.getChannelManagerWeb();
        assertEquals("https://api.browser.example/task/channelManage/index.html", shadowOf(manager).getLastLoadedUrl());
        // a link to another site opens in the article screen, not in the page that has the bridge
        assertTrue(shadowOf(manager).getWebViewClient().shouldOverrideUrlLoading(manager, "http://other.example/a.html"));
        assertEquals("http://other.example/a.html", next(activity, NewsActivity.class).getStringExtra("EXTRA_NEWS_URL"));
        assertEquals("https://api.browser.example/task/channelManage/index.html", shadowOf(manager).getLastLoadedUrl());
        JsChannelManagerInterface js = (JsChannelManagerInterface) shadowOf(tabs.getChannelManagerWeb()).getJavascriptInterface("android");
        assertEquals(4, new JSONArray(js.getLocalChannels()).length());
        // Saving a single local channel leaves two pages, the fixed first tab and Tech, and hides
        // the manager WebView.
        js.saveChannels("{\"channelLocal\":[{\"channelName\":\"Tech\",\"channelUrl\":\"http://m.browser.example/channel/tech\",\"channelId\":\"3\"}],\"channelSelect\":[]}");
        until(() -> pager.getAdapter().getCount() == 2);
        assertEquals(View.GONE, tabs.getChannelManagerWeb().getVisibility());

        // a later start whose channel list fails: 推荐 and the stored channel, its title over its page
        Screens.close();
        // The channel list fails again on this start, so the tabs must come from what the save
        // stored: the fixed first tab and Tech, whose fragment argument "url" holds its address.
        server.route("*", "/api/ChannelList.ashx", call -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        try {
            BrowserTabView later = main().getBrowserView();
            until(() -> later.getViewPager().getAdapter() != null);
            assertEquals(2, later.getViewPager().getAdapter().getCount());
            assertEquals("推荐", later.getViewPager().getAdapter().getPageTitle(0));
            assertEquals("Tech", later.getViewPager().getAdapter().getPageTitle(1));
            assertEquals("http://m.browser.example/channel/tech", later.getFragments().get(1).getArguments().getString("url"));
        } finally {
            AppServer.register(server);
        }
    }

    @Test
    public void taskTilesShowTheUsersTasksAndOpenThem() throws Exception {
        SparrowActivity activity = main();
        TextView sign = (TextView) activity.findViewById(R.id.home_sign_tv);
        // The sign tile's text is awaited first; the other tiles are read once it is in.
        until(() -> "领小米".equals(sign.getText().toString()));
        assertEquals("0 / 5", ((TextView) activity.findViewById(R.id.home_transmit_mission_tv)).getText().toString());
        assertEquals("进行中", ((TextView) activity.findViewById(R.id.home_achieve_tv)).getText().toString());
        activity.findViewById(R.id.home_sign_rl).performClick();
        assertEquals("http://api.newsapp.example/task/signIn/index.html", next(activity, MissionActivity.class).getAction());

        // the treasure badge: none for a guest, open when the dig job is done, checked again on a reset
        View badge = activity.findViewById(R.id.home_treasure_state);
        assertEquals(View.GONE, badge.getVisibility());
        EventBus.getDefault().post(new IntHolder(2));
        // The badge is checked right after post with no looper run, so the IntHolder(2) event must
        // be handled during the post itself; the reset with IntHolder(0) is awaited with until
        // instead.
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBus.getDefault().post(new IntHolder(0));
        until(() -> badge.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
    }
}
