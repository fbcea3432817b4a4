/*
 * Hosts the company lists as tabs and pushes search and filter changes into them. onAttach sets
 * the entity name and type and always creates an all-companies list. Only when the database has a
 * premium company does it also create a premium list, placed as the first tab. applySearch and
 * applyFilter log each change to analytics and then update the lists.
 */
package net.lanranor.appgrade.company;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class CompanyFragment extends EntityListFragment
{
	private CompanyListFragment listAllFragment;
	private CompanyListFragment listPremiumFragment;
	private boolean				hasPremium = false;

	public static CompanyFragment newInstance(String type)
	{
		CompanyFragment companyFragment = new CompanyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		companyFragment.setArguments(bundle);
		return companyFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mEntityName = "company";
		// The type falls back to "exhibitor" when the fragment has no arguments.
		mEntityType = (getArguments() != null) ? getArguments().getString("type") : "exhibitor";

		ArrayList<Tab> tabs = new ArrayList<>();
		hasPremium = AppgradeDatabase.getInstance().hasAnyPremiumCompany();

		listAllFragment = CompanyListFragment.newInstance(mEntityType, CompanyListFragment.OPT_ALL);
		if (hasPremium)
		{
			listPremiumFragment = CompanyListFragment.newInstance(mEntityType, CompanyListFragment.OPT_PREMIUM);
			listPremiumFragment.setPremium(true);
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_premium), listPremiumFragment, mScreenName + " List Premium"));
		}

		tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), listAllFragment, mScreenName + " List"));
		setTabs(tabs);
	}

	@Override
	protected void applySearch()
	{
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		// Both lists are updated only while the all list is visible; the premium list exists only
		// when hasPremium is true, which is why that flag is checked first.
		if(listAllFragment != null && listAllFragment.isVisible())
		{
			listAllFragment.setSearch(mSearch);
			listAllFragment.setPremium(false);

			if (hasPremium)
			{
				listPremiumFragment.setSearch(mSearch);
				listPremiumFragment.setPremium(true);
			}
		}
	}

	@Override
	protected void applyFilter()
	{
		// Logs the category id string and the favorite flag as two separate filter events.
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		if(listAllFragment != null && listAllFragment.isVisible())
		{
			// Each list gets its favorite flag and category ids before update, so the refresh uses
			// the new filter.
			listAllFragment.setFavorite(mFilterFavorite);
			listAllFragment.setCategoryIds(mFilterCategoryIds);
			listAllFragment.update();

			if (hasPremium)
			{
				listPremiumFragment.setFavorite(mFilterFavorite);
				listPremiumFragment.setCategoryIds(mFilterCategoryIds);
				listPremiumFragment.update();
			}
		}
	}
}
