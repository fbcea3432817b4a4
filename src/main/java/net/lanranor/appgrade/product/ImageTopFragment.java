/*
 * Shows one product picture as a full-size page. newInstance stores the image URL, the picture's
 * position and the product id in the fragment arguments, and onCreateView reads them back to load
 * the picture into a cropped ImageView through the shared Universal Image Loader instance. The
 * product placeholder drawable is shown while loading, for an empty URI and on failure. Loaded
 * images are cached in memory and on disk. The view stays disabled until the loader delivers a
 * non-null bitmap; only then does a tap open GalleryFragment at the same position for the same
 * product.
 */
package net.lanranor.appgrade.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

public class ImageTopFragment extends ContentFragment {

	public static final String POSITION = "position";
	public static final String KEY_SOURCE = "source";
	public static final String PRODUCT_ID = "product_id";

	public static Fragment newInstance(String productImageUrl,
			int productImagePosition, long productId) {
		ImageTopFragment fragment = new ImageTopFragment();

		Bundle args = new Bundle();
		args.putString(KEY_SOURCE, productImageUrl);
		args.putInt(POSITION, productImagePosition);
		args.putLong(PRODUCT_ID, productId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built in code rather than inflated. It fills its parent, and CENTER_CROP
		// scales the picture to cover the whole area without distortion, cutting off whatever
		// overflows.
		final ImageView imageView = new ImageView(getActivity()
				.getApplicationContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Starts disabled and is enabled only inside the loading listener, so a page that shows
		// only the placeholder never takes taps.
		imageView.setEnabled(false);

		Bundle bundle = getArguments();
		String imageSource = bundle.getString(KEY_SOURCE);
		// A missing key yields 0.
		final long productId = bundle.getLong(PRODUCT_ID);
		// position and productId are final because the click listener created below captures them.
		final int position = bundle.getInt(POSITION);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.product_placeholder)
				.showImageOnFail(R.drawable.product_placeholder)
				.showImageOnLoading(R.drawable.product_placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage(imageSource, imageView,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap means nothing usable was loaded, so no click listener is
						// attached and the page stays disabled.
						if (loadedImage != null) {
							imageView.setEnabled(true);

							imageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getBaseActivity()
													.switchContent(
															GalleryFragment
																	.newInstance(
																			position,
																			productId));
										}
									});
						}
					}
				});
		return imageView;
	}
}
