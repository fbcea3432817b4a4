/*
 * Binds product rows from a cursor: name, a combined brand and code subtitle, a thumbnail loaded
 * through ImageLoader, and premium and favourite marks. The sticky header methods group rows by
 * the first letter that StickyListHeader.firstLetter returns for each position, using the
 * adapter's own cursor.
 */
package net.lanranor.appgrade.product;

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
 * Product rows (thumbnail, name, brand / code, premium and favourite marks) for the columns of
 * retrieveAllProducts. Serves the sticky product list (headers by first letter) and the plain
 * company products list, which ignores the header methods.
 */
public class ProductCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	/**
	 * One set of display options per adapter. The placeholder covers loading, an empty URI and
	 * failure, and loaded images are cached in memory and on disk.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.product_placeholder)
			.showImageOnFail(R.drawable.product_placeholder)
			.showImageOnLoading(R.drawable.product_placeholder)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.cell_product, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.product_name)).setText(cursor.getString(cursor.getColumnIndex("name")));

		// "cod" is used under its column name.
		String brand = cursor.getString(cursor.getColumnIndex("brand"));
		String cod = cursor.getString(cursor.getColumnIndex("cod"));
		String subtitle;
		// Brand "Acme" with code "X1" gives "Acme - X1". Only a brand gives "Acme"; only a code
		// gives "X1".
		if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(cod)) {
			subtitle = brand + " - " + cod;
		} else {
			// When both are empty, this picks cod, which is itself empty or null, so the check
			// below hides the subtitle.
			subtitle = !TextUtils.isEmpty(brand) ? brand : cod;
		}
		TextView subtitleView = (TextView) view.findViewById(R.id.product_subtitle);
		if (TextUtils.isEmpty(subtitle)) {
			subtitleView.setVisibility(View.GONE);
		} else {
			// Recycled rows may have a hidden subtitle, so visibility is restored whenever there
			// is text.
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle);
		}

		ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("source")),
				(ImageView) view.findViewById(R.id.product_thumbnail), mOptions);

		// A value of exactly 1 shows the mark; anything else hides it or shows the "off" icon.
		view.findViewById(R.id.product_premium).setVisibility(
				cursor.getInt(cursor.getColumnIndex("premium")) == 1 ? View.VISIBLE : View.GONE);
		((ImageView) view.findViewById(R.id.product_favorite)).setImageResource(
				cursor.getInt(cursor.getColumnIndex("favorite")) == 1 ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new StickyListHeader(mContext);
		}
		((StickyListHeader) convertView).mText.setText(StickyListHeader.firstLetter(mCursor, position));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose first letter is the same string get the same hash and so share a header.
		return StickyListHeader.firstLetter(mCursor, position).hashCode();
	}
}
