/*
 * Shows the photos of one Flickr photo set in a grid and opens the pager when one is tapped.
 * onCreateView shows a wait layout and starts FlickrAsyncTask with the set id. The task downloads
 * and parses the set off the UI thread and builds the large-image links. Its onPostExecute then
 * hides the wait layout, fills FlickrPhotoSetArrayAdapter and sizes the cells once the grid's
 * width is known. The task uses the outer fragment's mGridView and mLinearLayout, so onCreateView
 * must find them before it starts the task.
 */
package net.lanranor.appgrade.obsolete.photo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.obsolete.photo.flickr.json.JsonDownloader;
import net.lanranor.appgrade.obsolete.photo.flickr.model.FlickrPhoto;
import net.lanranor.appgrade.obsolete.photo.flickr.parser.FlickrPhotoSetJsonParser;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoSetFragment extends ContentFragment {

	/**
	 * Read once when the class loads, so later changes to AppgradeApplication.mainColor don't
	 * reach it.
	 */
	private static final int MAIN_COLOR = AppgradeApplication.mainColor;
	private GridView mGridView;
	private LinearLayout mLinearLayout;

	public static PhotoSetFragment newInstance(String photosetId) {

		PhotoSetFragment photoSetFragment = new PhotoSetFragment();

		Bundle args = new Bundle();
		args.putString("photosetId", photosetId);
		photoSetFragment.setArguments(args);

		return photoSetFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.photo));

		View view = inflater.inflate(R.layout.fragment_grid, null, false);

		mGridView = (GridView) view.findViewById(R.id.gridView);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWait);

		ProgressBar bar = (ProgressBar) view.findViewById(R.id.loading);
		bar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, android.graphics.PorterDuff.Mode.SRC_ATOP);

		// Stays null when the fragment has no arguments, and that null is then sent as the
		// photoset_id value.
		String photosetId = null;

		if (getArguments() != null) {
			photosetId = getArguments().getString("photosetId");

		}

		new FlickrAsyncTask().execute(photosetId);

		return view;
	}

	@Override
	protected String getPageName() {
		return "Photo Grid";
	}

	/**
	 * Downloads and parses on a background thread, then fills the grid on the UI thread. mPhotos
	 * stays null when the download or parse throws.
	 */
	class FlickrAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask makes the
		 * background results visible to the UI thread.
		 */
		private List<FlickrPhoto> mPhotos;
		private FlickrPhotoSetArrayAdapter mAdapter;
		/**
		 * Pixel sizes read in the background and used later by the layout listener to work out the
		 * grid's columns.
		 */
		private int mImageThumbSize;
		private int mImageThumbSpacing;
		private ArrayList<String> mImageLinks;

		@Override
		protected Void doInBackground(String... photosetIds) {

			mImageThumbSize = AppgradeApplication.getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
			mImageThumbSpacing = AppgradeApplication.getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Asks the Flickr REST endpoint for the set's photos as bare JSON; nojsoncallback=1
			// drops the JSONP function wrapper.
			params.add(new BasicNameValuePair("method", "flickr.photosets.getPhotos"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("api_key", "YOUR_FLICKR_API_KEY"));
			params.add(new BasicNameValuePair("photoset_id", photosetIds[0]));
			params.add(new BasicNameValuePair("nojsoncallback", "1"));

			String url = "https://www.flickr.com/services/rest/";

			InputStream is = JsonDownloader.downloadJson(params, url);
			FlickrPhotoSetJsonParser parser = new FlickrPhotoSetJsonParser();
			// An IOException or a NullPointerException from parsing or from the link loop ends the
			// try. If the parser threw, mPhotos stays null and onPostExecute shows the toast.
			try {
				mPhotos = parser.readJsonStream(is);

				mImageLinks = new ArrayList<String>();
				for (FlickrPhoto flickrPhoto : mPhotos) {
					// The pager gets the "_b" size and the grid cells use "_s". These links follow
					// mPhotos order, so a grid position also indexes this list.
					mImageLinks.add(RestManager.resolve("https://farm8.staticflickr.com/" + flickrPhoto.getServer() + "/" + flickrPhoto.getId() + "_" + flickrPhoto.getSecret() + "_b.jpg"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A null mPhotos means the download or parse failed. A screen that has left its activity
			// gets no grid.
			if (mPhotos != null && getActivity() != null) {

				mLinearLayout.setVisibility(View.GONE);

				// Photos are added one by one, and the adapter reaches the grid only after the
				// loop ends.
				mAdapter = new FlickrPhotoSetArrayAdapter(getActivity(), R.layout.item_grid_photo);

				for (FlickrPhoto flickrPhoto : mPhotos) {
					mAdapter.add(flickrPhoto);
				}

				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The tapped cell's position also indexes mImageLinks, because
						// both follow mPhotos order.
						getBaseActivity().switchContent(PhotoPagerFragment.newInstance(position, mImageLinks));

					}
				});

				// Once the grid is laid out, derive the column count and square cell size from its width
				mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// The listener stays registered and runs on every layout pass. This check
						// makes the sizing happen only once, on the first pass where the width
						// gives at least one column.
						if (mAdapter.getNumColumns() == 0) {

							// Integer division truncates: a grid 1080 px wide with 200 px thumbs
							// and 10 px spacing gives 1080 / 210 = 5 columns.
							final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));

							if (numColumns > 0) {
								// Each cell takes its share of the width minus one spacing: 1080 /
								// 5 - 10 = 206 px, which becomes the height of every cell.
								final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;

								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);

							}
						}
					}
				});
			} else if (mPhotos == null) {

				Toast.makeText(getActivity(), ResourceManager.getString(R.string.photo_no_connection), android.widget.Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Grid adapter that loads each photo's small "_s" thumbnail into a cell. Cells use
	 * MATCH_PARENT for both sides until setItemHeight gives them a fixed height.
	 */
	class FlickrPhotoSetArrayAdapter extends ArrayAdapter<FlickrPhoto> {

		private int mResource;

		private AbsListView.LayoutParams mImageViewLayoutParams;

		/**
		 * Zero means the grid hasn't been measured yet; the layout listener checks this so that it
		 * sizes the grid only once.
		 */
		private int mNumColumns = 0;

		private int mItemHeight = 0;

		public FlickrPhotoSetArrayAdapter(Context context, int resource) {
			super(context, resource, -1);
			mResource = resource;
			mImageViewLayoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(mResource, null);

			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imagePhoto);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Set on every call, so recycled cells also pick up the newest height.
			imageView.setLayoutParams(mImageViewLayoutParams);

			// The placeholder shows while a thumbnail loads and also when its link is empty.
			// Thumbnails are cached both in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.photos_placeholder).showImageForEmptyUri(R.drawable.photos_placeholder)
					.cacheInMemory().cacheOnDisc().build();

			ImageLoader.getInstance().displayImage(
					RestManager.resolve("https://farm8.staticflickr.com/" + getItem(position).getServer() + "/" + getItem(position).getId() + "_" + getItem(position).getSecret() + "_s.jpg"), imageView, options);

			return convertView;
		}

		public void setItemHeight(int height) {
			// Returns early for an unchanged height so the grid isn't redrawn for nothing.
			// Otherwise the new params reach each cell when notifyDataSetChanged rebinds it.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		public void setNumColumns(int mNumColumns) {
			this.mNumColumns = mNumColumns;
		}
	}

}
