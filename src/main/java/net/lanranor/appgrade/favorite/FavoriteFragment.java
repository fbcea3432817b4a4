/*
 * Builds a tabbed screen of favorite lists from the database's main-menu rows, with one tab for
 * each row whose mode is one of five entity kinds. onAttach sets the entity name and type.
 * onCreate then walks the menu cursor and turns each accepted row into a Tab that wraps a list
 * fragment, closes the cursor, and passes the tabs to setTabs. Each private helper builds one kind
 * of list fragment for the row's link value and sets its favorite flag before returning it, so
 * every tab shows favorites only.
 */
package net.lanranor.appgrade.favorite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.lanranor.appgrade.company.CompanyListFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.appgrade.subevent.SubeventListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class FavoriteFragment extends TabFragment {

	public static final String TYPE_MAIN_MENU = "main_menu";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach so both values are in place before onCreate, which the fragment
		// lifecycle runs after attach.
		mEntityName = "favorite";
		mEntityType = "favorite";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only rows whose mode is one of these five strings get a tab; rows with any other mode
		// are skipped silently.
		ArrayList<String> favoritableEntities = new ArrayList<String>();
		favoritableEntities.add("subevent");
		favoritableEntities.add("company");
		favoritableEntities.add("ongoing");
		favoritableEntities.add("person");
		favoritableEntities.add("product");

		// Tabs are added in the order the cursor returns rows, so the tab order follows this
		// query's order.
		Cursor tabMenu = AppgradeDatabase.getInstance().retrieveMenuByType(
				TYPE_MAIN_MENU);

		ArrayList<Tab> tabs = new ArrayList<Tab>();
		while (tabMenu.moveToNext()) {
			// The mode picks which list fragment to build, and the link value is used three ways:
			// as the tab title key, as the list's type and in the analytics label.
			final String entity = tabMenu.getString(tabMenu
					.getColumnIndex("mode"));
			final String type = tabMenu.getString(tabMenu
					.getColumnIndex("link"));
			// Upper-cases only the first character, so a link of "speakers" gives "Favorite Tab
			// Speakers"; an empty link would make charAt(0) throw.
			String analytics = "Favorite Tab "
					+ Character.toUpperCase(type.charAt(0)) + type.substring(1);
			if (favoritableEntities.contains(entity)) {
				switch (entity) {
					case "subevent":
						tabs.add(new Tab(ResourceManager.getTitle(type),
								newFavoriteSubeventList(type), analytics));
						break;
					case "company":
						tabs.add(new Tab(ResourceManager.getTitle(type),
								newFavoriteCompanyList(type), analytics));
						break;
					case "ongoing":
						tabs.add(new Tab(ResourceManager.getTitle(type),
								newFavoriteOnGoingList(type), analytics));
						break;
					case "person":
						tabs.add(new Tab(ResourceManager.getTitle(type),
								newFavoritePersonList(type), analytics));
						break;
					case "product":
						tabs.add(new Tab(ResourceManager.getTitle(type),
								newFavoriteProductList(type), analytics));
						break;
				}
			}
		}

		// Closed once every row has been read, before the tabs are handed over.
		tabMenu.close();

		setTabs(tabs);
	}

	private Fragment newFavoriteSubeventList(String type) {
		SubeventListFragment fragmentSubevent = SubeventListFragment
				.newInstance(type, false, false);
		fragmentSubevent.setFavorite(true);
		return fragmentSubevent;
	}

	private Fragment newFavoriteProductList(String type) {
		ProductListFragment fragmentProduct = ProductListFragment
				.newInstance(type);
		fragmentProduct.setFavorite(true);
		return fragmentProduct;
	}

	private Fragment newFavoriteCompanyList(String type) {
		CompanyListFragment fragmentCompany = CompanyListFragment.newInstance(
				type, CompanyListFragment.OPT_ALL);
		fragmentCompany.setFavorite(true);
		return fragmentCompany;
	}

	private Fragment newFavoriteOnGoingList(String type) {
		OnGoingListFragment fragmentOnGoing = OnGoingListFragment.newInstance(
				type, true);
		fragmentOnGoing.setFavorite(true);
		return fragmentOnGoing;
	}

	private Fragment newFavoritePersonList(String type) {
		PersonListFragment fragmentPerson = PersonListFragment
				.newInstance(type);
		fragmentPerson.setFavorite(true);
		return fragmentPerson;
	}
}
