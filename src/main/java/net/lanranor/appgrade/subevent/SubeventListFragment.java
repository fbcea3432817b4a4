/*
 * Lists the sub-events of one type from the database as rows grouped under a sticky header per
 * start day. onCreateView reads the newInstance arguments, and onActivityCreated then runs the
 * first update(). Later calls to setSearch rerun update() at once, while setFavorite and
 * setCategoryIds only store their value for the next reload. update() turns the time and search
 * filters into SQL fragments and parameters and hands them to the database. The nested adapter
 * binds each row and derives the day headers from the same start_time column.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sub-events of one type under day headers. onlyUpcoming keeps those not yet ended, onlyPast
 * those ended; with both false (favourites) every date is listed.
 */
public class SubeventListFragment extends StickyListFragment {

	/**
	 * Keys under which newInstance stores its arguments and onCreateView reads them back.
	 */
	private static final String TYPE = "type";
	private static final String ONLY_UPCOMING = "onlyUpcoming";
	private static final String ONLY_PAST = "onlyPast";

	private String mType;
	private boolean mOnlyUpcoming;
	private boolean mOnlyPast;
	/**
	 * Starts as "" so the equals check in setSearch has a non-null receiver on its first call.
	 */
	private String mSearch = "";
	/**
	 * Null until setCategoryIds is called; null and "" both count as no category filter when
	 * update() decides whether to show the empty-search state.
	 */
	private String mCategoryIds;
	private boolean mIsFavorite = false;

	public static SubeventListFragment newInstance(String type, boolean onlyUpcoming, boolean onlyPast) {
		SubeventListFragment fragment = new SubeventListFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		args.putBoolean(ONLY_UPCOMING, onlyUpcoming);
		args.putBoolean(ONLY_PAST, onlyPast);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are read here because update() first runs in onActivityCreated, which
		// comes after onCreateView.
		mType = getArguments().getString(TYPE);
		mOnlyUpcoming = getArguments().getBoolean(ONLY_UPCOMING);
		mOnlyPast = getArguments().getBoolean(ONLY_PAST);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		update();
	}

	/**
	 * Reloads the list with the current search, favourite and category filters.
	 */
	@Override
	protected void update() {
		// If setSearch is called before the list view exists, nothing is queried. The stored text
		// is used by the update() call in onActivityCreated.
		if (mListView == null) {
			return;
		}
		// Converted to seconds because end_time is stored in seconds; for example 1700000000500 ms
		// becomes 1700000000.
		long now = System.currentTimeMillis() / 1000;
		String query = "";
		String[] args = new String[0];
		// Each fragment begins with " AND ", so the string only works when appended after a
		// condition the database method already has.
		if (mOnlyUpcoming) {
			query += " AND subevent.end_time >= " + now;
		}
		if (mOnlyPast) {
			query += " AND subevent.end_time < " + now;
		}
		if (!TextUtils.isEmpty(mSearch)) {
			// The search text is bound as a parameter rather than concatenated. "%" on both sides
			// matches it anywhere, so "jazz" becomes "%jazz%". Without a search, args stays an
			// empty array.
			query += " AND subevent.search_ascii LIKE ?";
			args = new String[] {"%" + mSearch + "%"};
		}

		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mType, query, mIsFavorite, mCategoryIds, args);
		// With rows present, the cursor becomes the adapter's data and stays open; it is closed
		// here only when it is empty.
		if (cursor.getCount() > 0) {
			hideEmptySearch();
			mListView.setAdapter(new SubeventCursorAdapter(getActivity(), cursor));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyboardResources.hideKeyboard(getActivity());
					// id is the row's _id value, which CursorAdapter requires and returns from
					// getItemId.
					NavigationManager.open(getBaseActivity(), "subevent", id);
				}
			});
		} else {
			// No adapter takes the empty cursor, so it is closed here. The empty-search state
			// appears only when a search, category or favourite filter is active.
			cursor.close();
			if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mIsFavorite) {
				showEmptySearch();
			}
		}
	}

	@Override
	protected String getEmptyMessage() {
		// With no favourite filter, the message is looked up by a resource name built from the
		// type; type "x" reads the string "x_empty".
		return mIsFavorite ? ResourceManager.getString(R.string.empty_favorite) : ResourceManager.getString(mType + "_empty");
	}

	public void setSearch(String search) {
		// Reloads only when the text actually changes, so repeating the same query costs no
		// database call.
		if (!mSearch.equals(search)) {
			mSearch = search;
			update();
		}
	}

	/**
	 * Stores the flag without reloading; it takes effect at the next update().
	 */
	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}

	/**
	 * Like setFavorite, this takes effect only at the next update().
	 */
	public void setCategoryIds(String categoryIds) {
		mCategoryIds = categoryIds;
	}

	/**
	 * Row: image, dates, name and address; header: the start day. start_time/end_time are seconds.
	 */
	private static class SubeventCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

		/**
		 * Each adapter owns its own formatters, built from the resource patterns. The day
		 * formatter labels headers and the date formatter labels rows.
		 */
		private final SimpleDateFormat mDayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
		private final SimpleDateFormat mDateFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.photos_placeholder).showImageOnLoading(R.drawable.photos_placeholder)
				.showImageForEmptyUri(R.drawable.photos_placeholder).cacheInMemory(true).cacheOnDisk(true).build();

		/**
		 * The third argument is CursorAdapter's auto-requery flag.
		 */
		SubeventCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.card_cell_detail_full, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Seconds are multiplied by 1000 to get the milliseconds SimpleDateFormat expects;
			// 1700000000 becomes 1700000000000.
			long start = cursor.getLong(cursor.getColumnIndex("start_time")) * 1000L;
			long end = cursor.getLong(cursor.getColumnIndex("end_time")) * 1000L;
			((TextView) view.findViewById(R.id.textViewTitle)).setText(mDateFormatter.format(start) + " - " + mDateFormatter.format(end));

			// The address goes on a second line only when it is non-empty, so a row without one
			// shows just the name.
			String text = cursor.getString(cursor.getColumnIndex("name"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			if (!TextUtils.isEmpty(address)) {
				text += "\n" + address;
			}
			((TextView) view.findViewById(R.id.textViewContent)).setText(text);
			((ImageView) view.findViewById(R.id.imageViewAction)).setImageResource(
					ResourceManager.getDetailIcon(cursor.getString(cursor.getColumnIndex("type"))));

			// Visibility is set on every bind because row views are recycled. Without GONE, a row
			// with no source could still show a previous row's photo.
			ImageView image = (ImageView) view.findViewById(R.id.imagePhoto);
			String source = cursor.getString(cursor.getColumnIndex("source"));
			image.setVisibility(TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE);
			if (!TextUtils.isEmpty(source)) {
				ImageLoader.getInstance().displayImage(source, image, mOptions);
			}
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// A recycled header view is reused only when it is a StickyListHeader; otherwise a new
			// one is built.
			StickyListHeader header = convertView instanceof StickyListHeader ? (StickyListHeader) convertView : new StickyListHeader(parent.getContext());
			header.mText.setText(mDayFormatter.format(startOf(position)));
			return header;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows starting on the same calendar day get the same yyyyMMdd number and so share one
			// header, while different days give different numbers. Locale.US keeps the digits
			// ASCII so that parseLong succeeds.
			return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(startOf(position)));
		}

		/**
		 * getItem moves the adapter's shared cursor to the position and returns it, so the value
		 * must be read right away.
		 */
		private long startOf(int position) {
			Cursor cursor = (Cursor) getItem(position);
			return cursor.getLong(cursor.getColumnIndex("start_time")) * 1000L;
		}
	}
}
