/*
 * Robolectric tests of BodyMainFragment added to the main screen's content frame with a
 * TabCallback that records opened addresses. One loads the navigation grid and news list and opens
 * a news item; the other removes the fragment while its failed first load is still queued and
 * checks that the failure toast still shows.
 */
package cn.draromex.browser.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.view.TabCallback;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;

/** The older home page (navigation grid and news list), hosted on the main screen with a plain title bar. */
@RunWith(RobolectricTestRunner.class)
public class BodyMainFragmentTest {

    @After
    public void closeScreens() {
        Screens.close();
    }

    /**
     * The callback reports a zero title height, never expands and appends each opened address to
     * opened instead of opening it; commitNow adds the fragment synchronously, so its view exists
     * when this returns.
     */
    private static BodyMainFragment open(SparrowActivity activity, final List<String> opened) {
        BodyMainFragment home = new BodyMainFragment();
        home.setTitleBar(new TabCallback() {
            public int getTitleHeight() { return 0; }
            public boolean shouldExpand() { return false; }
            public void openUrl(String url, boolean newTab) { opened.add(url); }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void itListsTheWholeFirstPageAndItsGridOnTheMainThreadAndOpensANews() throws Exception {
        SparrowActivity activity = main();
        List<String> opened = new ArrayList<>();
        BodyMainFragment home = open(activity, opened);
        GridView grid = (GridView) home.getView().findViewById(R.id.navigation_gridview);
        RecyclerView list = home.getRecyclerView();

        home.refreshLayout.autoRefresh(true);   // the list's first refresh starts at once
        // the answers come on network threads: the lists change only on the main one
        Thread.sleep(1000);
        // After a real second both lists are still empty, since the answers wait in the main
        // looper's queue; the until then runs them.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemCount());
        until(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, grid.getAdapter().getCount());   // the stand-in's navigation
        assertEquals(8, list.getAdapter().getItemCount());   // a page of the stand-in's news

        // Measuring and laying out at 480 by 8000 pixels gives the list attached rows, so the
        // first can be clicked and its address recorded.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        list.getChildAt(0).performClick();
        assertEquals("http://m.browser.example/news/20480.html", opened.get(0));
    }

    @Test
    public void aFirstLoadThatFailsAsTheUserLeavesStillShowsItsTip() throws Exception {
        SparrowActivity activity = main();
        StandInServer server = StandInServer.start();
        // The route throws instead of answering, so the first load fails.
        server.route("*", "/api/newslist.ashx", call -> {
            throw new IOException("no answer");
        });
        try {
            BodyMainFragment home = open(activity, new ArrayList<String>());
            home.refreshLayout.autoRefresh(true);   // the list's first refresh starts at once
            Thread.sleep(1000);   // its failure is queued for the main thread
            // The fragment is removed before the main looper has run the queued failure; run(100)
            // then handles it, and the failure toast must still appear.
            activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
            run(100);
            assertEquals("网络情况不佳,请您检查网络情况", ShadowToast.getTextOfLatestToast());
        } finally {
            AppServer.register(server);
        }
    }
}
