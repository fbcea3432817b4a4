/*
 * Lists the ongoing entries of one type from the database as a cursor-backed sticky list, narrowed
 * by end date, search text, a single day or categories, and favourites. configureQuery builds an
 * SQL suffix of " AND ..." clauses from these filters. configureList passes it to the database and
 * swaps the adapter's cursor. The filter setters only store values; update() or setSearch re-runs
 * the query. Clicking a row opens that entry by its cursor id.
 */
package net.lanranor.appgrade.ongoing;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Calendar;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

public class OnGoingListFragment extends StickyListFragment {

	public static final int OPT_ALL = 0;

	private static final String ONGOING_TYPE = "type";
	private static final String PAST_EVENTS = "past_events";

	private static final String OPT = "opt";

	private OnGoingCursorAdapter mListAdapter;

	private String mOnGoingType;
	private int mOpt;
	private String mCategoryIds;
	private boolean mIsFavorite = false;
	private long mDate = 0;
	private String mSearch = "";
	private boolean isComing;

	public static OnGoingListFragment newInstance(String type, boolean isComing) {
		// Passing -1 matches no case in configureQuery, so this list applies no end-date filter
		// and shows past and coming entries together.
		return newInstance(type, -1, isComing);
	}

	public static OnGoingListFragment newInstance(String type, int opt, boolean isComing) {
		OnGoingListFragment listFragment = new OnGoingListFragment();
		Bundle args = new Bundle();

		args.putString(ONGOING_TYPE, type);
		args.putInt(OPT, opt);
		// The PAST_EVENTS key actually holds isComing: true keeps entries that end after now,
		// false keeps those that ended before.
		args.putBoolean(PAST_EVENTS, isComing);
		listFragment.setArguments(args);

		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOnGoingType = getArguments().getString(ONGOING_TYPE);
		isComing = getArguments().getBoolean(PAST_EVENTS);
		mOpt = getArguments().getInt(OPT);

		getBaseActivity().setBannerBehavior(View.VISIBLE);
		setHasOptionsMenu(true);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListAdapter = new OnGoingCursorAdapter(getActivity(), null, true);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);

		configureList();
	}

	private String configureQuery() {
		String query = "";

		switch (mOpt) {
		case OPT_ALL:
			if (isComing)
				query = " AND ongoing.enddate > " + Calendar.getInstance().getTimeInMillis() / 1000;
			else
				query = " AND ongoing.enddate < " + Calendar.getInstance().getTimeInMillis() / 1000;
			break;
		}

		// double quotes are escaped so the search text stays inside the SQL literal
		if (!TextUtils.isEmpty(mSearch))
			query += " AND ongoing.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";

		if (mDate != 0)
			query += queryFilterDate();

		return query;
	}

	/**
	 * Limits results to entries starting within the selected local day, from 00:00:00 (included)
	 * to 23:59:59 (excluded).
	 */
	private String queryFilterDate() {
		Calendar start = Calendar.getInstance();
		// Uses the device's default time zone; a date at 14:30 yields that day's 00:00:00 and
		// 23:59:59, and the milliseconds left in place drop out in the division by 1000.
		start.setTimeInMillis(mDate);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);

		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(mDate);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);

		return " AND ongoing.startdate >= " + start.getTimeInMillis() / 1000 + " AND ongoing.startdate < "
				+ end.getTimeInMillis() / 1000;
	}

	private void configureList() {
		Cursor cursorOnGoings = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(mOnGoingType,
				configureQuery(), mIsFavorite, mCategoryIds);

		// changeCursor closes the previous cursor, so each re-query releases the last result set.
		mListAdapter.changeCursor(cursorOnGoings);
		mListAdapter.notifyDataSetChanged();

		// The click listener is set only when there are results; with no results and no filter
		// active, the empty-search state is neither shown nor hidden.
		if (cursorOnGoings.getCount() > 0) {
			hideEmptySearch();

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyboardResources.hideKeyboard(getActivity());
					NavigationManager.open(getBaseActivity(), "ongoing", id);
				}
			});

		} else if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0 || mIsFavorite)
			showEmptySearch();
	}

	@Override
	public void update() {
		configureList();
	}

	@Override
	protected String getEmptyMessage() {
		return mIsFavorite ? ResourceManager.getString(R.string.empty_favorite) : ResourceManager
				.getString(mOnGoingType + "_empty");
	}

	public void setSearch(String search) {
		// Re-queries only when the text really changes, so repeated identical input does not hit
		// the database.
		if (!mSearch.equals(search)) {
			mSearch = search;
			update();
		}
	}

	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}
	
	public void setDate(long date) {
		// The day filter and the category filter exclude each other: each setter clears the other
		// one, and neither re-queries until update() is called.
		mCategoryIds = "";
		mDate = date;
	}

	public void setCategoryIds(String categoryId){
		mDate = 0;
		mCategoryIds = categoryId;
	}

}
