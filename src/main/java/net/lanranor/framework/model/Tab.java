package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/**
 * One page of a tabbed screen: its title, its fragment and the name its page view is tracked by.
 */
public class Tab {

	private String mTitle;
	private Fragment mFragment;
	private String mTrackName;

	public Tab(String title, Fragment fragment, String trackName) {
		mTitle = title;
		mFragment = fragment;
		mTrackName = trackName;
	}

	public String getTitle() {
		return mTitle;
	}

	public Fragment getFragment() {
		return mFragment;
	}

	public String getTrackName() {
		return mTrackName;
	}
}
