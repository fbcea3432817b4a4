/*
 * Builds the home dashboard: a banner pager of "skin" advertisements read from the database, and
 * three shortcut buttons taken from the home menu. onCreateView runs in a fixed order:
 * configsOnCreateView loads mHomeButtonsJson and configureLayout inflates mFragmentHomeView, then
 * content and button setup look up views inside it. The refresh menu item starts the
 * EventContentManager service and shows a toast when a local "UPDATE_DONE" broadcast arrives.
 * update reloads the advertisement list into the existing adapter, so it depends on
 * configureContent having run first.
 */
package net.lanranor.appgrade.obsolete.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerPagerAdapter;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.MenuApp;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class HomeFragment extends ContentFragment {

	/**
	 * Refilled on each onCreateView. Button setup reads indices 0 to 2, so the menu must hold at
	 * least three entries or get throws IndexOutOfBoundsException.
	 */
	protected List<MenuApp> mHomeButtonsJson;
	private View mFragmentHomeView;
	private String mScreenName = "Dashboard";

	private HeaderBannerPagerAdapter mAdapter;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private Cursor mCursor;
	private AppgradeDatabase mDatabase;

	/**
	 * Captured once when the class loads, so later changes to AppgradeApplication.buttonColor are
	 * not seen.
	 */
	private static final int BUTTON_COLOR = AppgradeApplication.buttonColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackPage(mScreenName);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		configsOnCreateView(mScreenName);
		configureLayout(inflater);
		configureContent();
		configureButtonFirst();
		configureButtonSecond();
		configureButtonThird();

		return mFragmentHomeView;
	}

	private void configureLayout(LayoutInflater inflater) {
		// small screens get a compact layout
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Height is measured in pixels of the default display: 480 or less picks the small layout,
		// while 800 picks the regular one.
		if (metrics.heightPixels <= 480) {
			mFragmentHomeView = inflater.inflate(R.layout.fragment_home_small, null);
		}
		else {
			mFragmentHomeView = inflater.inflate(R.layout.fragment_home, null);
		}
	}

	private void configureContent() {
		mAdapter = new HeaderBannerPagerAdapter(getChildFragmentManager());

		mDatabase = AppgradeDatabase.getInstance();
		mCursor = mDatabase.retrieveAdvertisementsByType("skin");

		ArrayList<Long> advertisementIds = new ArrayList<Long>();

		// The cursor starts before the first row, so moveToNext visits every row. Only "_id" is
		// collected, and an empty result passes an empty list to the adapter.
		while (mCursor.moveToNext()) {
			advertisementIds.add(mCursor.getLong(mCursor.getColumnIndex("_id")));
		}

		mAdapter.setAdvertisementIds(advertisementIds);

		mPager = (ViewPager) mFragmentHomeView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mFragmentHomeView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Closed only after the IDs are copied out; the cursor is not touched again until update
		// replaces it.
		mCursor.close();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, refresh or not, so the selection is always reported as
		// handled.
		if (item.getItemId() == R.id.menu_refresh) {
			if (Reachability.isConnected()) {
				// The receiver is registered on every online refresh tap, once: a tap drops the earlier
				// registration first. It only reacts to local broadcasts with the action "UPDATE_DONE",
				// and is released in onDestroy.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
				Analytics.sendClickEvent("Home", "Refresh", "Online");

				Intent intent = new Intent(getActivity(), EventContentManager.class);
				// The service runs on its own. The completion toast comes from
				// mUpdateMessageReceiver when a local "UPDATE_DONE" broadcast arrives.
				getActivity().startService(intent);
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.updating), android.widget.Toast.LENGTH_LONG).show();
			}
			else {
				Analytics.sendClickEvent("Home", "Refresh", "Offline");

				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	protected void update() {
		// Repeats the query from configureContent but keeps the same adapter and pager. It relies
		// on mDatabase, mAdapter, mPager and mIndicator being set there.
		mCursor = mDatabase.retrieveAdvertisementsByType("skin");

		ArrayList<Long> advertisementIds = new ArrayList<Long>();

		while (mCursor.moveToNext()) {
			advertisementIds.add(mCursor.getLong(mCursor.getColumnIndex("_id")));
		}
		mCursor.close();

		mAdapter.setAdvertisementIds(advertisementIds);
		// Notifying the adapter makes the pager rebuild its pages from the new ID list. Rebinding
		// and notifying the indicator keeps its dots in step with the new page count.
		mAdapter.notifyDataSetChanged();

		mIndicator.setViewPager(mPager);
		mIndicator.notifyDataSetChanged();
	}

	private void configureButtonFirst() {
		int linearLayoutId = R.id.buttonFirst;
		int backgroundId = R.id.backgroundButtonFirst;
		int titleId = R.id.titleButtonFirst;
		int subtitleId = R.id.subtitleButtonFirst;
		int imageId = R.id.imageButtonFirst;
		MenuApp homeItem = mHomeButtonsJson.get(0);

		configureButton(linearLayoutId, backgroundId, titleId, subtitleId, imageId, homeItem);
	}

	private void configureButtonSecond() {
		int linearLayoutId = R.id.buttonSecond;
		int backgroundId = R.id.backgroundButtonSecond;
		int titleId = R.id.titleButtonSecond;
		int subtitleId = R.id.subtitleButtonSecond;
		int imageId = R.id.imageButtonSecond;
		MenuApp homeItem = mHomeButtonsJson.get(1);

		configureButton(linearLayoutId, backgroundId, titleId, subtitleId, imageId, homeItem);
	}

	private void configureButtonThird() {
		int linearLayoutId = R.id.buttonThird;
		int backgroundId = R.id.backgroundButtonThird;
		int titleId = R.id.titleButtonThird;
		int subtitleId = R.id.subtitleButtonThird;
		int imageId = R.id.imageButtonThird;
		MenuApp homeItem = mHomeButtonsJson.get(2);

		configureButton(linearLayoutId, backgroundId, titleId, subtitleId, imageId, homeItem);
	}

	private void configureButton(int linearLayoutId, int backgroundId, int titleId, int subtitleId, int imageId, final MenuApp homeItem) {
		LinearLayout button = (LinearLayout) mFragmentHomeView.findViewById(linearLayoutId);

		LinearLayout background = (LinearLayout) mFragmentHomeView.findViewById(backgroundId);
		background.setBackgroundColor(BUTTON_COLOR);

		TextView title = (TextView) mFragmentHomeView.findViewById(titleId);
		title.setText(homeItem.getInfo());

		TextView subtitle = (TextView) mFragmentHomeView.findViewById(subtitleId);
		// Only the subtitle is null-checked, so a layout may leave it out. The container,
		// background, title and image views must exist, or the calls below throw
		// NullPointerException.
		if (subtitle != null) {
			subtitle.setText(homeItem.getSubtitle());
		}

		ImageView image = (ImageView) mFragmentHomeView.findViewById(imageId);
		image.setImageDrawable(getResources().getDrawable(ResourceManager.getHomeButtonIcon(homeItem.getLink())));

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Analytics is sent before navigating, with the item's info as the label.
				// NavigationManager then opens the target given by the item's mode and link.
				Analytics.sendOpenDataEvent("Home", "Home", homeItem.getInfo());
				NavigationManager.open(getBaseActivity(), homeItem.getMode(), homeItem.getLink());
			}
		});
	}

	private void configsOnCreateView(String screenName) {
		trackPage(screenName);
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.app_name));
		// Reloaded on every view creation, before the three button setups read it.
		mHomeButtonsJson = MenuApp.retrieveHomeMenu();
	}

	private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception while showing the toast is printed and swallowed, so the broadcast
			// callback itself never throws.
			try {
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.up_to_date), android.widget.Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onStart() {
		// The banner is hidden before the base class's onStart runs.
		getBaseActivity().setBannerBehavior(View.GONE);

		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Runs even if refresh was never tapped. LocalBroadcastManager ignores a receiver it does
		// not hold.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
		super.onDestroy();
	}

}
