/*
 * Shows a fullscreen guide of four image pages in a ViewPager, with a row of dot images that marks
 * the current page and is hidden on the last one. The activity is kept in BrowserApp.activities
 * from onCreate until onDestroy. When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, it
 * finishes at once and never inflates its layout or runs initViews. onPageSelected uses
 * currentPage to know which dot to reset, so that field must always match the page last selected.
 */
package cn.draromex.browser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.fragments.BodyMainChildrenFragments.SplashFragment;
import cn.draromex.browser.fragments.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序引导页面
 */

public class SplashActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;
    private LinearLayout dotContainer;
    /**
     * Starts at 0 because the ViewPager first shows page 0, so the first swipe resets dot 0.
     */
    private int currentPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the flag check, so even an activity that finishes at once is
        // registered; onDestroy still runs after finish and removes it.
        BrowserApp.activities.add(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
        }else{
            setContentView(R.layout.activity_layout_splash);
            initViews();
        }

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.splash_view_pager);
        fragments = new ArrayList<Fragment>();
        // Only the fourth page, index 3, passes true, and index 3 is the page onPageSelected
        // treats as the last.
        fragments.add(SplashFragment.newInstance(R.drawable.welcome_1, false));
        fragments.add(SplashFragment.newInstance(R.drawable.welcome_2, false));
        fragments.add(SplashFragment.newInstance(R.drawable.welcome_3, false));
        fragments.add(SplashFragment.newInstance(R.drawable.welcome_4, true));
        viewPager.setOnPageChangeListener(this);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The container needs one ImageView child per page, because onPageSelected casts
        // getChildAt(position) to ImageView.
        dotContainer = (LinearLayout) findViewById(R.id.splash_linear_dot_container);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving from page 1 to page 3 hides the dots, sets child 3 to welcome_circle_1
        // and child 1 to welcome_circle_2, then stores 3 as currentPage.
        if(position == 3) dotContainer.setVisibility(View.GONE);
        else dotContainer.setVisibility(View.VISIBLE);
        ((ImageView)dotContainer.getChildAt(position)).setImageResource(R.drawable.welcome_circle_1);
        ((ImageView)dotContainer.getChildAt(currentPage)).setImageResource(R.drawable.welcome_circle_2);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate, so finished activities leave the shared list.
        BrowserApp.activities.remove(this);
    }
}
