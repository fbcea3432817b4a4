package net.lanranor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.framework.model.Tab;

/**
 * Pages of a tabbed screen. getItem hands out the tab's own fragment instance, so a screen that
 * keeps references to its tab fragments talks to the ones on screen.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<Tab> mTabs = new ArrayList<>();

	public TabPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void setTabs(List<Tab> tabs) {
		mTabs = tabs;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mTabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).getTitle();
	}
}
