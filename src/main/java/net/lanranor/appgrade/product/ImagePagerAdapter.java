package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.lanranor.appgrade.obsolete.photo.PhotoFragment;

/**
 * Pages over a cursor of product images (column "source"). As the detail header carousel, each
 * page is an ImageTopFragment that opens the gallery; as the gallery, each page is a full-screen
 * photo.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private final Cursor mCursor;
	private final long mProductId;
	private final boolean mIsTopCarousel;

	public ImagePagerAdapter(FragmentManager fm, Cursor images, long productId, boolean isTopCarousel) {
		super(fm);
		mCursor = images;
		mProductId = productId;
		mIsTopCarousel = isTopCarousel;
	}

	@Override
	public Fragment getItem(int position) {
		mCursor.moveToPosition(position);
		String source = mCursor.getString(mCursor.getColumnIndex("source"));

		if (mIsTopCarousel) {
			return ImageTopFragment.newInstance(source, position, mProductId);
		}
		return PhotoFragment.newInstance(source);
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}
}
