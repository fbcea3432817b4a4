/*
 * Sets up the product list screen. It always has an "all" tab, and a premium tab is placed first
 * when the database reports at least one premium product. Both tabs use ProductListFragment for
 * the same type, the premium one with setPremium(true). Search and filter changes go to both
 * lists, guarded by the visibility of the "all" list.
 */
package net.lanranor.appgrade.product;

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
 * Product list screen with an "all" tab and, when any premium product exists, a premium tab placed
 * before it.
 */
public class ProductFragment extends EntityListFragment {

	private ProductListFragment listAllFragment;
	private ProductListFragment listPremiumFragment;
	/**
	 * Read once in onAttach. It decides both the tab set and whether listPremiumFragment exists.
	 */
	private boolean hasPremium = false;

	public static ProductFragment newInstance(String type) {
		ProductFragment productFragment = new ProductFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		productFragment.setArguments(bundle);
		return productFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "product";
		// Falls back to the "showcase" type without arguments.
		mEntityType = (getArguments() != null) ? getArguments().getString("type") : "showcase";

		ArrayList<Tab> tabs = new ArrayList<>();
		hasPremium = AppgradeDatabase.getInstance().hasAnyPremiumProduct();

		listAllFragment = ProductListFragment.newInstance(mEntityType);
		// The premium tab is added before the "all" tab, so when it exists it is the first tab.
		if (hasPremium) {
			listPremiumFragment = ProductListFragment.newInstance(mEntityType);
			// The premium list is set to premium mode before it goes into a tab.
			listPremiumFragment.setPremium(true);
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_premium), listPremiumFragment, mScreenName + " List Premium"));
		}

		tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), listAllFragment, mScreenName + " List"));
		setTabs(tabs);
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		// As in CompanyFragment, changes apply only once the list views exist.
		if (listAllFragment != null && listAllFragment.isVisible()) {
			listAllFragment.setSearch(mSearch);

			// listPremiumFragment is null unless hasPremium is true, so this guard is needed.
			if (hasPremium) {
				listPremiumFragment.setSearch(mSearch);
			}
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		// Only the "all" list's visibility is checked. Both lists receive the same favourite and
		// category filters, then reload.
		if (listAllFragment != null && listAllFragment.isVisible()) {
			listAllFragment.setFavorite(mFilterFavorite);
			listAllFragment.setCategoryIds(mFilterCategoryIds);
			listAllFragment.update();

			if (hasPremium) {
				listPremiumFragment.setFavorite(mFilterFavorite);
				listPremiumFragment.setCategoryIds(mFilterCategoryIds);
				listPremiumFragment.update();
			}
		}
	}
}
