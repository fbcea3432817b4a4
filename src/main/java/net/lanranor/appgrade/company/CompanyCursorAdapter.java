/*
 * Binds company rows from a cursor and groups them under sticky letter headers. CursorAdapter
 * creates rows through newView and refills them through bindView, so bindView sets every optional
 * part on each bind, because the view may come from another row. Header text comes from
 * StickyListHeader.firstLetter on the same cursor, and the header id is that letter's hash, so
 * rows share a header only while they are consecutive in the cursor.
 */
package net.lanranor.appgrade.company;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;


import net.lanranor.R;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Company rows (logo, name, stand, premium / note / visited / favourite marks) under sticky
 * headers by the first letter of the name. Reads the columns of retrieveAllCompaniesByType.
 */
public class CompanyCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	/**
	 * One options object serves all rows: the exhibitor placeholder shows while loading, on
	 * failure and for an empty URL, and images are cached in memory and on disk.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.exhibitor_placeholder)
			.showImageOnFail(R.drawable.exhibitor_placeholder)
			.showImageOnLoading(R.drawable.exhibitor_placeholder)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public CompanyCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.cell_company, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.company_name)).setText(cursor.getString(cursor.getColumnIndex("name")));

		TextView stand = (TextView) view.findViewById(R.id.company_stand);
		String placeName = cursor.getString(cursor.getColumnIndex("company_place_name"));
		// Both branches set visibility, so a reused view never keeps the previous company's stand.
		if (TextUtils.isEmpty(placeName)) {
			stand.setVisibility(View.GONE);
		} else {
			stand.setVisibility(View.VISIBLE);
			stand.setText(placeName);
		}

		ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")),
				(ImageView) view.findViewById(R.id.company_logo), mOptions);

		// Premium, visited and favourite are integer flags; any value other than 1 counts as off.
		view.findViewById(R.id.company_premium).setVisibility(
				cursor.getInt(cursor.getColumnIndex("premium")) == 1 ? View.VISIBLE : View.GONE);
		// The note mark shows only when the note relation link column holds non-empty text.
		view.findViewById(R.id.company_note).setVisibility(
				TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("note_relation_link"))) ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.company_visited).setVisibility(
				cursor.getInt(cursor.getColumnIndex("visited")) == 1 ? View.VISIBLE : View.GONE);

		((ImageView) view.findViewById(R.id.company_favorite)).setImageResource(
				cursor.getInt(cursor.getColumnIndex("favorite")) == 1 ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The header view is created on first use and reused after that; only its text
			// changes.
			convertView = new StickyListHeader(mContext);
		}
		((StickyListHeader) convertView).mText.setText(StickyListHeader.firstLetter(mCursor, position));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal first letters give equal hashes, and equal ids are what place rows under one
		// header.
		return StickyListHeader.firstLetter(mCursor, position).hashCode();
	}
}
