/*
 * Shows all images of one product in a full-screen ViewPager, opened on the image at the passed
 * position. The image cursor is opened when the view is created and closed when the view is
 * destroyed. In between, the ImagePagerAdapter reads the cursor for each page.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Product;
import net.lanranor.util.ResourceManager;

/**
 * Full-screen pager over a product's images, opened at the tapped image.
 */
public class GalleryFragment extends ContentFragment {

	private static final String POSITION = "position";
	private static final String PRODUCT_ID = "product_id";

	/**
	 * The pager adapter reads this cursor for every page, so it stays open for the whole life of
	 * the view.
	 */
	private Cursor mImages;

	public static GalleryFragment newInstance(int position, long productId) {
		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		args.putLong(PRODUCT_ID, productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.photo));
		View view = inflater.inflate(R.layout.fragment_pager, container, false);

		// The arguments are always set by newInstance, so they are read here without a null check.
		long productId = getArguments().getLong(PRODUCT_ID);
		mImages = Product.retrieveProductImages(productId);

		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		// Passing false makes each page a full-screen PhotoFragment instead of a carousel tile
		// that reopens this gallery.
		pager.setAdapter(new ImagePagerAdapter(getChildFragmentManager(), mImages, productId, false));
		// The adapter is set first, so the position refers to an existing page.
		pager.setCurrentItem(getArguments().getInt(POSITION));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closing when the view goes avoids leaking the cursor. onCreateView opens a fresh one the
		// next time the view is built.
		if (mImages != null) {
			mImages.close();
		}
	}

	@Override
	protected String getPageName() {
		return "Product Gallery";
	}
}
