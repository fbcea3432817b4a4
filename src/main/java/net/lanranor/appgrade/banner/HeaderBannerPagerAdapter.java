package net.lanranor.appgrade.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One BannerFragment page per advertisement id.
 */
public class HeaderBannerPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Long> mAdvertisementIds = new ArrayList<>();

	public HeaderBannerPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setAdvertisementIds(ArrayList<Long> advertisementIds) {
		mAdvertisementIds = advertisementIds != null ? advertisementIds : new ArrayList<Long>();
	}

	@Override
	public Fragment getItem(int position) {
		return BannerFragment.newInstance(mAdvertisementIds.get(position));
	}

	@Override
	public int getCount() {
		return mAdvertisementIds.size();
	}

	/**
	 * Pages are rebuilt on every notifyDataSetChanged, so a new id list replaces the old pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
