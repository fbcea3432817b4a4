/*
 * Lists companies of one type from a database cursor, narrowed by search text, a premium flag, a
 * favourite flag and category ids. newInstance stores the type and an option code; onCreateView
 * reads them, and onActivityCreated enables fast scroll and builds the list. configureList
 * rebuilds the SQL fragment in configureQuery and then requeries in showCompanies. setSearch
 * reloads at once when the text changes. The premium, favourite and category setters only store
 * their values, which take effect on the next configureList.
 */
package net.lanranor.appgrade.company;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class CompanyListFragment extends StickyListFragment {
	
	private String mCompanyType;
	private String mSearch = "";
	private String mQuery = "";
	private String mCategoryIds;
	private boolean mIsFavorite = false;
	private boolean isPremium;
	private int mOpt;
	
	public static final int OPT_ALL = 0;
	public static final int OPT_PREMIUM = 1;
	public static final int OPT_FAVORITE = 2;
	
	/**
	 * This key holds the integer option code, one of OPT_ALL, OPT_PREMIUM or OPT_FAVORITE.
	 */
	private static final String OPT = "isPremiumList";
	private static final String COMPANY_TYPE = "type";
	
	public static CompanyListFragment newInstance(String type, int opt) {
		CompanyListFragment listFragment = new CompanyListFragment();
        
        Bundle args = new Bundle();
        args.putInt(OPT, opt);
        args.putString(COMPANY_TYPE, type);
        listFragment.setArguments(args);
        
        return listFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCompanyType = this.getArguments().getString(COMPANY_TYPE);
		mOpt = this.getArguments().getInt(OPT);
		
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setFastScrollEnabled(true);
		configureList();
	}
	
	private void configureQuery() {
		// Reset on every call, so filters from an earlier search are not appended twice.
		mQuery = "";
		// Each fragment starts with " AND" so it can follow an existing condition. For example,
		// the search ab"c gives ` AND company.search_ascii LIKE "%ab""c%" `.
		if (!TextUtils.isEmpty(mSearch)) {
			// Double the quotes so the search text stays inside the quoted literal
			mQuery += " AND company.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		}
		
		if (isPremium) {
			// When search and premium are both active, the two conditions are combined.
			mQuery += " AND company.premium = 1 ";
		}
	}
	
	private void configureList() {
		configureQuery();
		showCompanies();
	}
	
	private void showCompanies() {
		Cursor cursorCompanies = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(mCompanyType, mQuery, mIsFavorite, mCategoryIds);
		
		// With no rows, the cursor is closed and the empty-search view is shown only when a search,
		// category, favourite or premium filter is active.
		if (cursorCompanies.getCount() > 0) {
			hideEmptySearch();
			
			CompanyCursorAdapter adapter = new CompanyCursorAdapter(getActivity(), cursorCompanies, true);
			// The replaced adapter's cursor is closed.
			CompanyCursorAdapter oldAdapter = (CompanyCursorAdapter) mListView.getAdapter();
			// The new adapter is installed before the old cursor is released, so the list never
			// points at a closed cursor.
			mListView.setAdapter(adapter);
			if (oldAdapter != null) {
				oldAdapter.changeCursor(null);
			}
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyboardResources.hideKeyboard(getActivity());
					
					// The id passed here is the row id supplied by the cursor adapter.
					NavigationManager.open(getBaseActivity(), "company", id);
				}
			});
		}
		else {
			cursorCompanies.close();
			if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mIsFavorite || isPremium) {
				showEmptySearch();
			}
		}
	}
	
	@Override
	protected void update() {
		configureList();
	}
	
	@Override
	protected String getEmptyMessage() {
		String string = "";
		
		// The favourite flag takes priority over the option code. Otherwise the string is looked
		// up by name, so the type "exhibitor" reads "exhibitor_empty".
		if (mIsFavorite) {
			string = ResourceManager.getString(R.string.empty_favorite);
		} else {
			switch (mOpt) {
				case OPT_FAVORITE:
					string = ResourceManager.getString(R.string.empty_favorite);
					break;
					
				default:
					string = ResourceManager.getString(mCompanyType + "_empty");
					break;
			}
		}
		
		return string;
	}

	public void setSearch(String search) {
		// Text that equals the current search skips the reload.
		if (!mSearch.equals(search)) {
			mSearch = search;
			update();
		}
	}

	public boolean isPremium() {
		return isPremium;
	}

	public void setPremium(boolean isPremium) {
		// Does not reload; the new value is used on the next update or configureList.
		this.isPremium = isPremium;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}

	public void setCategoryIds(String categoryIds) {
		mCategoryIds = categoryIds;
	}
	
}
