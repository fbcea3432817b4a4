/*
 * Sets up a person list screen with one tab, whose title comes from the person type. Search and
 * filter changes are pushed into that single PersonListFragment, and only while it is visible.
 */
package net.lanranor.appgrade.person;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Person list screen of one type, with a single tab.
 */
public class PersonFragment extends EntityListFragment {

	/**
	 * Stays null until onAttach, which is why the apply methods check for null.
	 */
	private PersonListFragment listFragment;

	public static PersonFragment newInstance(String type) {
		PersonFragment personFragment = new PersonFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		personFragment.setArguments(bundle);
		return personFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "person";
		// Falls back to the "speaker" type without arguments.
		mEntityType = (getArguments() != null) ? getArguments().getString("type") : "speaker";

		listFragment = PersonListFragment.newInstance(mEntityType);

		ArrayList<Tab> tabs = new ArrayList<>();
		// The tab title is looked up from the entity type, not from a fixed string.
		tabs.add(new Tab(ResourceManager.getTitle(mEntityType), listFragment, mScreenName + " List"));
		setTabs(tabs);
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		if (listFragment != null && listFragment.isVisible()) {
			// PersonListFragment.setSearch only stores the text, so the list is reloaded here.
			listFragment.setSearch(mSearch);
			listFragment.update();
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		// The favourite flag and the category ids are both set before one update, so the list
		// reloads once with both filters.
		if (listFragment != null && listFragment.isVisible()) {
			listFragment.setFavorite(mFilterFavorite);
			listFragment.setCategoryIds(mFilterCategoryIds);
			listFragment.update();
		}
	}
}
