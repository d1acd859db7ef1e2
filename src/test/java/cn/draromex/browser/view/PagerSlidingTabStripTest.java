/*
 * Drives a PagerSlidingTabStrip bound to a three-page ViewPager inside a real activity layout,
 * checking that the strip builds one tab per adapter page and that the selected tab takes the
 * selected colour. It also checks that clicks and dispatched taps move the pager, that a tap after
 * setStopDispatch(true) leaves the pager where it was, and that the strip's notifyDataSetChanged
 * picks up an edited title. The titles list is shared with the anonymous adapter, so the last step
 * only has to edit it and notify.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tabsFollowThePagerAndItsTitles() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Final local read live by the adapter, so changing an entry later changes what
        // getPageTitle returns.
        final List<String> titles = new ArrayList<String>(Arrays.asList("推荐", "额外任务", "视频"));
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return titles.size(); }
            // Each page object is its own view, so instantiateItem returns the view it added and
            // destroyItem removes that same object.
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public CharSequence getPageTitle(int position) { return titles.get(position); }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip);
        root.addView(pager);
        activity.setContentView(root);
        // Bound only after the pager has its adapter and both views sit in the content view.
        strip.setViewPager(pager);
        strip.setTextColor(0xff7d7d7d);
        strip.setSelectedTextColor(0xffde3031);

        // The strip's first child holds one TextView per page; tab 0 already shows the selected
        // colour, though that colour was set after binding.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(0xffde3031, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // performClick runs the tab's click listener without touch dispatch; the checks then show
        // the old tab back in the normal colour.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xffde3031, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xff7d7d7d, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // Runs any work posted by the page change so tab positions are settled before taps are
        // aimed at them.
        shadowOf(Looper.getMainLooper()).idle();
        tap(strip, tabs.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        strip.setStopDispatch(true);
        tap(strip, tabs.getChildAt(0));
        assertEquals(1, pager.getCurrentItem());

        titles.set(1, "额外任务(3)");
        pager.getAdapter().notifyDataSetChanged();
        // Both notifications are made; the earlier tabs reference still shows the new text, so the
        // same row is refilled.
        strip.notifyDataSetChanged();
        assertEquals("额外任务(3)", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    private static void tap(View strip, View tab) {
        // Tab centre in the strip's view coordinates: with left 300, width 100 and scroll 120, x
        // is 300 + 50 - 120 = 230.
        float x = tab.getLeft() + tab.getWidth() / 2f - strip.getScrollX();
        float y = tab.getHeight() / 2f;
        // DOWN at 0 ms and UP at 10 ms on one spot form a short tap; the idle afterwards runs what
        // the tap posted.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
