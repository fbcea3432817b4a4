/*
 * Binds session rows from a cursor and groups them under sticky headers by start day. Both
 * bindView and the header methods read "startdate", which is stored in seconds and multiplied by
 * 1000 before formatting. getHeaderId gives every row on the same local calendar day the same
 * number, so the list draws one header per day, and getHeaderView labels that header with
 * mDayFormat. The two date formats are built once per adapter from string resources with the
 * default locale.
 */
package net.lanranor.appgrade.ongoing;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Session rows (start and end time, name, category, place, alarm and favourite marks) under sticky
 * headers by start day. Reads the columns of retrieveAllOnGoingsByType; dates there are seconds.
 */
public class OnGoingCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	/**
	 * Formats the start and end times of each row. The result is passed through
	 * DateFormatter.correctTime.
	 */
	private final SimpleDateFormat mHourFormat;
	/**
	 * Formats the text of each day header.
	 */
	private final SimpleDateFormat mDayFormat;

	public OnGoingCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mHourFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		mDayFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.cell_ongoing, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The columns hold seconds, so a stored 1700000000 becomes 1700000000000 ms for
		// SimpleDateFormat.
		long start = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000;
		long end = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000;

		((TextView) view.findViewById(R.id.ongoing_start)).setText(DateFormatter.correctTime(mHourFormat.format(start)));
		((TextView) view.findViewById(R.id.ongoing_end)).setText(DateFormatter.correctTime(mHourFormat.format(end)));
		((TextView) view.findViewById(R.id.ongoing_name)).setText(cursor.getString(cursor.getColumnIndex("name")));

		// Category and place may be null or empty and are then hidden rather than left as blank
		// lines.
		setOptionalText(view, R.id.ongoing_category, cursor.getString(cursor.getColumnIndex("category")));
		setOptionalText(view, R.id.ongoing_place, cursor.getString(cursor.getColumnIndex("ongoing_place_name")));

		// A value of exactly 1 turns the mark on; any other value, including 0, turns it off.
		view.findViewById(R.id.ongoing_alarm).setVisibility(
				cursor.getInt(cursor.getColumnIndex("alarm")) == 1 ? View.VISIBLE : View.GONE);
		((ImageView) view.findViewById(R.id.ongoing_favorite)).setImageResource(
				cursor.getInt(cursor.getColumnIndex("favorite")) == 1 ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
	}

	/**
	 * Rows are recycled, so the view is set back to VISIBLE whenever text is present. Otherwise a
	 * row that was hidden earlier would stay hidden.
	 */
	private void setOptionalText(View row, int id, String text) {
		TextView textView = (TextView) row.findViewById(id);
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new header view is created only when the list passes no view to reuse.
			convertView = new StickyListHeader(mContext);
		}
		((StickyListHeader) convertView).mText.setText(mDayFormat.format(startMillis(position)));
		return convertView;
	}

	/**
	 * Rows starting on the same local day share a header, e.g. 20240131.
	 */
	@Override
	public long getHeaderId(int position) {
		// The Calendar uses the default time zone, so two sessions on the same UTC day can fall
		// under different headers.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startMillis(position));
		// MONTH is zero-based, hence the +1. For 5 December 2023: 2023*10000 + 12*100 + 5 =
		// 20231205. Days sort in the same order as their ids.
		return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	private long startMillis(int position) {
		// This moves the adapter's shared cursor to the requested row, so code calling the header
		// methods must not rely on the cursor's earlier position.
		mCursor.moveToPosition(position);
		return mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000;
	}
}
