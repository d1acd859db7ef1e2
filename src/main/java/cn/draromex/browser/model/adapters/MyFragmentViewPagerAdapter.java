/*
 * Supplies a ViewPager with fragments from a list the caller keeps, plus optional titles from a
 * second list. The base FragmentStatePagerAdapter saves and destroys pages that leave range, then
 * asks getItem for them again.
 */
package cn.draromex.browser.model.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments, titled from a list the owner keeps and may change: after changing the
 * fragments or titles, notifyDataSetChanged rebuilds every page.
 */
public class MyFragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public MyFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public MyFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be null or shorter than the fragments. With two titles and position 3, the
        // bound check yields null instead of throwing.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged,
        // so each one is rebuilt through getItem.
        return POSITION_NONE;
    }
}
