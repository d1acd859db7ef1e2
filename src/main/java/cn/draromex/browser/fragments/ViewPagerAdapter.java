/*
 * Feeds a ViewPager from a caller-supplied fragment list: position i returns the i-th fragment,
 * and the page count follows the list size.
 */
package cn.draromex.browser.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

// ViewPager 适配器
	public class ViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	private List<Fragment> fragments;
	
	public ViewPagerAdapter(FragmentManager fragmentManager,List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments=fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

}
