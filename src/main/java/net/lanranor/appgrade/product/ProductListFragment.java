/*
 * Lists products of one type from the local database in a sticky-header list. The list can be
 * narrowed by search text, category ids, favorites only and premium only. The type is read from
 * the arguments in onCreateView. onActivityCreated turns on fast scroll and runs configureList,
 * which queries AppgradeDatabase with the extra conditions from configureQuery and swaps in a new
 * ProductCursorAdapter. setSearch re-queries at once when the text changes. setCategoryIds,
 * setFavorite and setPremium only store their values, which apply on the next update.
 */
package net.lanranor.appgrade.product;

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

public class ProductListFragment extends StickyListFragment {

	private static final String PRODUCT_TYPE = "type";

	private String mProductType;
	private String mCategoryIds;
	/**
	 * With these defaults configureQuery adds no condition, and the category ids passed to the
	 * query are null.
	 */
	private boolean mIsFavorite = false;
	private boolean isPremium = false;
	private String mSearch = "";

	public static ProductListFragment newInstance(String productType) {
		ProductListFragment fragment = new ProductListFragment();
		Bundle args = new Bundle();
		args.putString(PRODUCT_TYPE, productType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mProductType = getArguments().getString(PRODUCT_TYPE);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView.setFastScrollEnabled(true);
		configureList();
	}

	/**
	 * Builds the extra conditions for the product query from the search text
	 * and the premium filter.
	 * 
	 * @return the conditions to append to the query, or an empty string
	 */
	private String configureQuery() {
		String query = "";
		// A null or empty search adds nothing. With mSearch "ab" and premium on, the result is `
		// AND product.search_ascii LIKE "%ab%"  AND product.premium = 1 `.
		if (!TextUtils.isEmpty(mSearch)) {
			// double quotes are doubled so the search text stays inside the literal
			query += " AND product.search_ascii LIKE \"%"
					+ mSearch.replace("\"", "\"\"") + "%\" ";
		}
		if (isPremium) {
			query += " AND product.premium = 1 ";
		}
		return query;
	}

	private void configureList() {
		Cursor cursorProducts = AppgradeDatabase.getInstance()
				.retrieveAllProducts(mProductType, configureQuery(),
						mIsFavorite, mCategoryIds);
		// With no rows, the cursor is closed and the empty-search view is shown only when a search,
		// category, favorite or premium filter is active.
		if (cursorProducts.getCount() > 0) {
			cursorProducts.moveToFirst();
			hideEmptySearch();

			// The replaced adapter's cursor is closed.
			ProductCursorAdapter oldAdapter = (ProductCursorAdapter) mListView.getAdapter();
			// The new adapter is attached before the old cursor is released, so the list is never
			// left bound to a closed cursor.
			mListView.setAdapter(newCursorAdapter(cursorProducts));
			if (oldAdapter != null) {
				oldAdapter.changeCursor(null);
			}
			// The listener is set again on each rebuild. The id it receives is the row id the
			// cursor adapter reports, and it is used to open that product's detail.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					KeyboardResources.hideKeyboard(getActivity());
					NavigationManager.open(getBaseActivity(), "product", id);
				}
			});

		} else {
			cursorProducts.close();
			if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds)
					|| mIsFavorite || isPremium) {
				showEmptySearch();
			}
		}
	}

	private ProductCursorAdapter newCursorAdapter(Cursor c) {
		return new ProductCursorAdapter(getActivity(),
				c, true);
	}

	@Override
	protected String getEmptyMessage() {
		// Favorites-only lists use the shared empty-favorite text. Other lists use the resource
		// named by the product type plus "_empty".
		return mIsFavorite ? ResourceManager
				.getString(R.string.empty_favorite) : ResourceManager
				.getString(mProductType + "_empty");
	}

	@Override
	protected void update() {
		configureList();
	}

	public void setSearch(String search) {
		// Passing the current text again does nothing, which avoids a needless database query.
		if (!mSearch.equals(search)) {
			mSearch = search;
			update();
		}
	}

	public void setCategoryIds(String categoryIds) {
		mCategoryIds = categoryIds;
	}

	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}

	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}
}
