/*
 * Builds the tabs of a session list from the counts of upcoming and past sessions for one type,
 * keeping each tab's OnGoingListFragment in mLists. The date, search and filter changes arriving
 * from EntityListFragment are forwarded only to the lists that are currently visible.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Session list screen of one type with an upcoming tab and a past tab. A tab is left out when it
 * would be empty, except that the upcoming tab stays when both are empty.
 */
public class OnGoingFragment extends EntityListFragment {

	/**
	 * Holds the list fragments behind the current tabs, so the apply methods can reach them.
	 */
	private final List<OnGoingListFragment> mLists = new ArrayList<>();

	public static OnGoingFragment newInstance(String type) {
		OnGoingFragment onGoingFragment = new OnGoingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		onGoingFragment.setArguments(bundle);
		return onGoingFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "ongoing";
		// Falls back to the "conference" type when the fragment was created without arguments.
		mEntityType = (getArguments() != null) ? getArguments().getString("type") : "conference";

		AppgradeDatabase database = AppgradeDatabase.getInstance();
		int next = database.retrieveNextOnGoingsByType(mEntityType);
		int past = database.retrievePastOnGoingsByType(mEntityType);

		// onAttach can run again when the fragment is reattached. Clearing first keeps old lists
		// from piling up beside the new ones.
		mLists.clear();
		ArrayList<Tab> tabs = new ArrayList<>();

		// With next=3 and past=0, only the upcoming tab is shown. With next=0 and past=2, only the
		// past tab. With both 0, the upcoming tab still appears so the screen is never without
		// tabs. With both above 0, both tabs are shown.
		if (next > 0 || past == 0) {
			OnGoingListFragment upcoming = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_ALL, true);
			mLists.add(upcoming);
			tabs.add(new Tab(ResourceManager.getString(R.string.ongoing_tab_upcoming), upcoming, mScreenName + " List"));
		}
		if (past > 0) {
			OnGoingListFragment pastList = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_ALL, false);
			mLists.add(pastList);
			tabs.add(new Tab(ResourceManager.getString(R.string.ongoing_tab_past), pastList, mScreenName + " List Past"));
		}

		setTabs(tabs);
	}

	@Override
	protected void applyDates(long date) {
		// The date is logged as its raw long value before the lists are changed.
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(date));

		for (OnGoingListFragment list : mLists) {
			// Hidden lists keep their old date.
			if (list.isVisible()) {
				list.setDate(date);
				list.update();
			}
		}
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		for (OnGoingListFragment list : mLists) {
			if (list.isVisible()) {
				list.setSearch(mSearch);
			}
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		// Categories and the favourite flag are sent as two separate analytics events.
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		for (OnGoingListFragment list : mLists) {
			if (list.isVisible()) {
				list.setFavorite(mFilterFavorite);
				list.setCategoryIds(mFilterCategoryIds);
				list.update();
			}
		}
	}
}
