/*
 * Shows a scrolling row of text tabs for a ViewPager and keeps it in step with the pager.
 * setViewPager registers a page listener and builds one TextView per page title through
 * notifyDataSetChanged. As the user swipes, the listener records the page and swipe fraction,
 * scrolls the row, scales tabs and redraws. onDraw then paints the indicator between the two tabs
 * being crossed, plus the underline and dividers. currentPosition and currentPositionOffset drive
 * drawing and scrolling; selectedPosition drives colours and resting scale. A pager must be set
 * before any tab is tapped, and the style setters affect only tabs that already exist.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of text tabs over a ViewPager: one tab per page title, the selected one in
 * its own colour (and grown by zoomMax while fading is on), an indicator line under it that
 * follows the swipe, an underline and dividers. Tapping a tab shows its page.
 * Sizes given to the setters are in dp, the text size in sp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page, in page order, so child index i is always the tab for page i.
     */
    private final LinearLayout tabsContainer;
    /**
     * Shared by onDraw for both the indicator and the underline; its colour is reset before each
     * of the two rectangles.
     */
    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    /**
     * Kept as a single instance so setViewPager can unregister it before registering it again.
     */
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private int tabCount;
    /**
     * Page currently on the left of a swipe, as reported by onPageScrolled; onDraw starts the
     * indicator from this tab.
     */
    private int currentPosition;
    /**
     * Fraction of the swipe towards the next page, from 0 to 1; it is reset to 0 when
     * notifyDataSetChanged runs or the pager goes idle.
     */
    private float currentPositionOffset;
    /**
     * Page the pager has selected; only this tab gets selectedTextColor and the resting zoom.
     */
    private int selectedPosition;
    /**
     * Last scroll position requested by scrollToChild, so scrollTo is skipped when a swipe frame
     * asks for the same x again.
     */
    private int lastScrollX;

    private boolean shouldExpand;
    private int indicatorColor = Color.DKGRAY;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPaddingTopBottom;
    private int tabPaddingLeftRight;
    /**
     * Gap in pixels left before the target tab when scrolling, so the tab before it stays partly
     * visible; the first tab at rest is not shifted.
     */
    private int scrollOffset;
    private float textSizeSp = 14;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.DKGRAY;
    private boolean fadeEnabled;
    /**
     * Extra scale for the selected tab, used only while fadeEnabled is true; with 0.2 the selected
     * tab is drawn at 1.2 times its size.
     */
    private float zoomMax;
    private boolean stopDispatch;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so a few short tabs do not leave
        // the right side empty.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator, underline and dividers
        // would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Default sizes are set here in pixels, converted from dp, because dp() needs the view's
        // resources.
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPaddingTopBottom = dp(12);
        tabPaddingLeftRight = dp(24);
        scrollOffset = dp(52);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to whole pixels for the current screen density; on a density factor of 3, dp(3)
     * gives 9 and dp(1) gives 3.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing first means calling setViewPager twice with the same pager still leaves only
        // one listener on it.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Every tab is rebuilt from scratch, so layout changes such as shouldExpand take effect
        // here.
        tabsContainer.removeAllViews();
        // With no pager or no adapter, tabCount becomes 0 and the strip draws nothing.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab rather than failing in setText.
            addTab(i, title == null ? "" : title);
        }
        // The pager's current item is clamped to the last tab; for example, item 7 with 5 tabs
        // selects tab 4.
        selectedPosition = tabCount == 0 ? 0 : Math.min(pager.getCurrentItem(), tabCount - 1);
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted because new tabs have no layout positions yet; getLeft would return 0 until the
        // next layout pass has run.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        // Each listener captures its own position, so tapping the tab selects that page even after
        // other tabs change.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand, width 0 and weight 1 split the strip equally among all tabs;
        // otherwise each tab is as wide as its text plus padding.
        tabsContainer.addView(tab, position, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reapplies padding, text size, colour and scale to every tab, so any setter that calls it
     * affects all existing tabs at once.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            // This resets any partial scale left by zoomTabs during a swipe to the resting value.
            float scale = fadeEnabled && i == selectedPosition ? 1f + zoomMax : 1f;
            tab.setScaleX(scale);
            tab.setScaleY(scale);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against calls made before tabs exist, or with a page index beyond the tabs.
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls to 0. Any other case is pulled back by scrollOffset, for
        // example a tab at left 400 px with offset 0 scrolls to 400 - 156 = 244 on a density
        // factor of 3.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /** While the swipe runs, the page being left shrinks back and the page coming grows. */
    private void zoomTabs(int position, float offset) {
        // Scaling is skipped when fading is off, so tabs keep their styled scale during swipes.
        if (!fadeEnabled || position >= tabCount) {
            return;
        }
        View left = tabsContainer.getChildAt(position);
        // The tab being left shrinks as the offset grows. With zoomMax 0.2 and offset 0.25 it is
        // drawn at 1 + 0.2 * 0.75 = 1.15.
        left.setScaleX(1f + zoomMax * (1f - offset));
        left.setScaleY(1f + zoomMax * (1f - offset));
        // Only the last tab has no right neighbour; there, only the left tab is scaled.
        if (position + 1 < tabCount) {
            View right = tabsContainer.getChildAt(position + 1);
            // The tab coming in grows in step; with the same numbers it is drawn at 1 + 0.2 * 0.25
            // = 1.05.
            right.setScaleX(1f + zoomMax * offset);
            right.setScaleY(1f + zoomMax * offset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolation is needed only mid-swipe and only when a next tab exists.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Both edges move linearly between the two tabs. At offset 0.5, a current tab at
            // 0..100 and a next tab at 100..250 give an indicator at 50..175.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
        rectPaint.setColor(underlineColor);
        // Spans the full tab row width rather than the visible strip, so the underline continues
        // under tabs that are scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers, one at the right edge of each tab except the last.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPaddingTopBottom, tab.getRight(),
                    height - dividerPaddingTopBottom, dividerPaint);
        }
    }

    /** While true the strip takes every touch and passes none to the tabs. */
    public void setStopDispatch(boolean stopDispatch) {
        this.stopDispatch = stopDispatch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled without passing it to super, so neither the
        // tabs nor scrolling see it while stopDispatch is set.
        return stopDispatch || super.dispatchTouchEvent(ev);
    }

    /** When the header above collapses, the selected tab is brought into view. */
    public void onCollapse() {
        scrollToChild(selectedPosition, 0);
    }

    public void setShouldExpand(boolean shouldExpand) {
        // Rebuilds the tabs because layout params are chosen only when a tab is added.
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPaddingTopBottom(int dp) {
        // The parameter is taken in dp and stored in pixels, as in the other size setters.
        dividerPaddingTopBottom = dp(dp);
        invalidate();
    }

    public void setUnderlineHeight(int dp) {
        underlineHeight = dp(dp);
        invalidate();
    }

    public void setIndicatorHeight(int dp) {
        indicatorHeight = dp(dp);
        invalidate();
    }

    public void setTextSize(int sp) {
        // Stored in sp and applied with COMPLEX_UNIT_SP, so it follows the user's font scale
        // setting.
        textSizeSp = sp;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        updateTabStyles();
    }

    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int dp) {
        tabPaddingLeftRight = dp(dp);
        updateTabStyles();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores pages that have no tab, for example when the adapter changed and
            // notifyDataSetChanged has not run yet.
            if (position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The scroll follows the swipe in proportion to the current tab's width; at offset 0.5
            // on a 200 px tab, it scrolls 100 px past that tab's left edge.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            zoomTabs(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // The position is not clamped here, so a page without a tab simply leaves every tab
            // unselected.
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the offset is cleared and the row snaps to the pager's item,
            // so the indicator and scale rest on a single tab.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPositionOffset = 0f;
                scrollToChild(pager.getCurrentItem(), 0);
                updateTabStyles();
            }
        }
    }
}
