package cn.draromex.browser.model.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.draromex.browser.fragments.ViewPagerAdapter;

import java.util.List;

/**
 * The app wall's tabs: the same list pages for as long as the screen lives, titled from a list the
 * screen changes (a tab's task count); notifyDataSetChanged then renews only the titles, so the
 * pages keep their lists and do not load again.
 */
public class AppListFragmentViewPagerAdapter extends ViewPagerAdapter {
    private final List<String> titles;

    public AppListFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
