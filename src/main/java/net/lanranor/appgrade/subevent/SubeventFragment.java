/*
 * Makes the tabs once, in onAttach, from the type argument. Search and filter changes are
 * forwarded to every list fragment it created. The past tab and mPastFragment exist only when the
 * database reports a past sub-event of this type at attach time, so each use of mPastFragment
 * checks for null.
 */
package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Sub-events of one type: an upcoming tab and, when any sub-event has ended, a past tab.
 */
public class SubeventFragment extends EntityListFragment {

	private SubeventListFragment mUpcomingFragment;
	private SubeventListFragment mPastFragment;

	public static SubeventFragment newInstance(String type) {
		SubeventFragment fragment = new SubeventFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "subevent";
		// The type put into the arguments by newInstance.
		mEntityType = getArguments().getString("type");

		ArrayList<Tab> tabs = new ArrayList<>();
		// The two list fragments differ only in the two boolean flags passed here.
		mUpcomingFragment = SubeventListFragment.newInstance(mEntityType, true, false);
		tabs.add(new Tab(ResourceManager.getString(R.string.sb_subevent_upcoming), mUpcomingFragment, mScreenName + " List"));

		// Checked once per attach, so a sub-event that ends later adds the past tab only when the
		// fragment is attached again.
		if (AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mEntityType)) {
			mPastFragment = SubeventListFragment.newInstance(mEntityType, false, true);
			tabs.add(new Tab(ResourceManager.getString(R.string.sb_subevent_past), mPastFragment, mScreenName + " List Past"));
		}
		setTabs(tabs);
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
		// mUpcomingFragment is always created in onAttach, so it needs no null check, unlike
		// mPastFragment.
		mUpcomingFragment.setSearch(mSearch);
		if (mPastFragment != null) {
			mPastFragment.setSearch(mSearch);
		}
	}

	@Override
	protected void applyFilter() {
		// Sends two events: the category ids, then the favourite flag as the text "true" or
		// "false".
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
		// The array may hold a null mPastFragment, which is skipped. Each list gets both settings
		// before update() so it reloads once per filter change.
		for (SubeventListFragment fragment : new SubeventListFragment[]{mUpcomingFragment, mPastFragment}) {
			if (fragment != null) {
				fragment.setFavorite(mFilterFavorite);
				fragment.setCategoryIds(mFilterCategoryIds);
				fragment.update();
			}
		}
	}
}
