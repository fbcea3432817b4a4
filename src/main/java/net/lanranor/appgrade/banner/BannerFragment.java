/*
 * Builds one banner page entirely in code: an ImageView that fills the pager page and is
 * center-cropped. It looks up the advertisement whose id was stored by newInstance and loads its
 * photo through the shared ImageLoader. If the row has a mode, the image becomes a click target
 * that logs an analytics event and opens that mode with the link.
 */
package net.lanranor.appgrade.banner;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;

/**
 * One banner page: the advertisement's photo. A tap opens the advertisement's mode and link.
 */
public class BannerFragment extends ContentFragment {

	private static final String ADVERTISEMENT_ID = "advertisement_id";

	public static BannerFragment newInstance(long advertisementId) {
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putLong(ADVERTISEMENT_ID, advertisementId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// These empty defaults stay when no row matches the id. ImageLoader then shows the
		// placeholder set for an empty URI, and because mode stays empty no click listener is
		// attached.
		String photo = "";
		String mode = "";
		String link = "";
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(getArguments().getLong(ADVERTISEMENT_ID));
		if (cursor.moveToFirst()) {
			photo = cursor.getString(cursor.getColumnIndex("photo"));
			mode = cursor.getString(cursor.getColumnIndex("mode"));
			link = cursor.getString(cursor.getColumnIndex("link"));
		}
		// The cursor is closed as soon as the three columns have been copied into locals; nothing
		// reads it after this.
		cursor.close();

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.product_placeholder)
				.showImageOnLoading(R.drawable.product_placeholder).showImageForEmptyUri(R.drawable.product_placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Loading, failure and empty URI all show the product placeholder, and the result is
		// cached in memory and on disk.
		ImageLoader.getInstance().displayImage(photo, imageView, options);

		if (!TextUtils.isEmpty(mode)) {
			// The values are copied into final locals so the anonymous listener can capture them.
			final String bannerMode = mode;
			final String bannerLink = link;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent("Dashboard", "Banner", bannerMode);
					NavigationManager.open(getBaseActivity(), bannerMode, bannerLink);
				}
			});
		}

		return imageView;
	}
}
