package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * The launcher: the event's first screen in the content frame and its main menu in a drawer. An
 * event without data is synced first (EventContentManager, until "UPDATE_DONE").
 */
public class MainActivity extends BaseActivity {

	/**
	 * Extras of an alarm notification: the entity and id of the session to open.
	 */
	public static final String EXTRA_ENTITY = "notification_entity";
	public static final String EXTRA_ID = "notification_id";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private View mDrawerHeader;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuAdapter mMenuAdapter;
	private boolean mWaitingForData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (openRestrictedGate()) {
			return;
		}

		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);

		mDrawerHeader = getLayoutInflater().inflate(R.layout.drawer_header, mDrawerList, false);
		mDrawerHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection("login", "login", false);
			}
		});
		mDrawerList.addHeaderView(mDrawerHeader, null, false);

		mMenuAdapter = new MenuAdapter(this);
		mDrawerList.setAdapter(mMenuAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mDrawerList.getHeaderViewsCount();
				MenuRow row = mMenuAdapter.getItem(index);
				Analytics.sendClickEvent("Menu", "Menu", row.label);
				// The first row is the event's first screen, which is always at the bottom of the
				// back stack.
				openSection(row.mode, row.link, index == 0);
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.shell_drawer_open, R.string.shell_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		configureActionBar(ResourceManager.getString(R.string.app_name));
		setBannerBehavior(View.GONE);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("login_broadcast"));
		broadcastManager.registerReceiver(mUpdateReceiver, new IntentFilter("UPDATE_DONE"));

		if (savedInstanceState == null) {
			loadEvent();
		} else {
			buildMenu();
			configureMenuPersonInfo();
		}
	}

	/**
	 * Opens another event (a sub-event, or back to the app's event): its colours, menu and first
	 * screen.
	 */
	public void changeEvent(String slug) {
		AppgradeApplication.setCurrentEventSlug(slug);
		AppgradeApplication.loadColors();
		if (openRestrictedGate()) {
			return;
		}
		configureActionBar(ResourceManager.getString(R.string.app_name));
		loadEvent();
	}

	/**
	 * The drawer header: the logged-in person (photo and name), else an entry to the login form.
	 */
	public void configureMenuPersonInfo() {
		if (mDrawerHeader == null) {
			return;
		}
		mDrawerHeader.setBackgroundColor(AppgradeApplication.mainColor);

		ImageView photoView = (ImageView) mDrawerHeader.findViewById(R.id.drawer_header_photo);
		TextView nameView = (TextView) mDrawerHeader.findViewById(R.id.drawer_header_name);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(Placeholder.loadingPersonImage())
				.showImageForEmptyUri(Placeholder.emptyPersonImage())
				.showImageOnFail(Placeholder.emptyPersonImage())
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		String name = "";
		String photo = null;
		if (User.isLoggedIn()) {
			Person person = Person.retrieveMyData();
			name = person.getName();
			photo = person.getPhoto();
		}
		if (TextUtils.isEmpty(name)) {
			name = ResourceManager.getTitle(R.string.login);
		}
		nameView.setText(name);
		ImageLoader.getInstance().displayImage(photo, photoView, options);
	}

	@Override
	public void configureActionBar(String title, boolean showHome) {
		super.configureActionBar(title, showHome);
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(showHome);
			mDrawerLayout.setDrawerLockMode(showHome ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * A restricted event shows nothing before login: LoginActivity takes over.
	 */
	private boolean openRestrictedGate() {
		if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return true;
		}
		return false;
	}

	private void loadEvent() {
		buildMenu();
		configureMenuPersonInfo();

		if (AppgradeDatabase.getInstance().hasMenuByEventSlug(AppgradeApplication.getCurrentEventSlug())) {
			showFirstScreen();
			openNotificationDetail(getIntent());
		} else {
			mWaitingForData = true;
			showProgressDialog(ResourceManager.getString(R.string.sync_loading));
			startService(new Intent(this, EventContentManager.class));
		}
	}

	private void buildMenu() {
		mMenuAdapter.clear();
		Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByType(FavoriteFragment.TYPE_MAIN_MENU);
		while (cursor.moveToNext()) {
			MenuRow row = new MenuRow();
			row.label = cursor.getString(cursor.getColumnIndex("info"));
			if (TextUtils.isEmpty(row.label)) {
				row.label = cursor.getString(cursor.getColumnIndex("name"));
			}
			row.mode = cursor.getString(cursor.getColumnIndex("mode"));
			row.link = cursor.getString(cursor.getColumnIndex("link"));
			row.icon = cursor.getString(cursor.getColumnIndex("icon"));
			mMenuAdapter.add(row);
		}
		cursor.close();
	}

	/**
	 * The first main-menu row's screen, at the bottom of an emptied back stack.
	 */
	private void showFirstScreen() {
		Fragment fragment = null;
		Cursor cursor = AppgradeDatabase.getInstance().retrieveFirstMenu(FavoriteFragment.TYPE_MAIN_MENU);
		if (cursor.moveToFirst()) {
			String mode = cursor.getString(cursor.getColumnIndex("mode"));
			String link = cursor.getString(cursor.getColumnIndex("link"));
			if (!TextUtils.isEmpty(mode)) {
				fragment = ListFragmentManager.open(mode, link == null ? "" : link);
			}
		}
		cursor.close();

		if (fragment == null) {
			fragment = new UnknownEntityFragment();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	}

	private void openSection(String mode, String link, boolean isFirstScreen) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (!isFirstScreen) {
			NavigationManager.open(this, mode, link);
		}
	}

	private void openNotificationDetail(Intent intent) {
		if (intent != null && intent.hasExtra(EXTRA_ENTITY)) {
			String entity = intent.getStringExtra(EXTRA_ENTITY);
			long id = intent.getLongExtra(EXTRA_ID, 0);
			intent.removeExtra(EXTRA_ENTITY);
			NavigationManager.open(this, entity, id);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openNotificationDetail(intent);
	}

	private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			buildMenu();
			configureMenuPersonInfo();
		}
	};

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWaitingForData) {
				mWaitingForData = false;
				dismissProgressDialog();
				// The event's own colours and flags came with the data.
				AppgradeApplication.loadColors();
				if (openRestrictedGate()) {
					return;
				}
				buildMenu();
				configureMenuPersonInfo();
				showFirstScreen();
				openNotificationDetail(getIntent());
			} else {
				buildMenu();
				updateContent();
			}
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(mLoginReceiver);
		broadcastManager.unregisterReceiver(mUpdateReceiver);
		super.onDestroy();
	}

	private static class MenuRow {
		String label;
		String mode;
		String link;
		String icon;
	}

	private static class MenuAdapter extends ArrayAdapter<MenuRow> {

		MenuAdapter(Context context) {
			super(context, R.layout.drawer_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(getContext(), R.layout.drawer_row, null);
			}
			MenuRow row = getItem(position);

			ImageView iconView = (ImageView) view.findViewById(R.id.drawer_row_icon);
			iconView.setImageResource(ResourceManager.getDrawableIdByName("icon_" + row.icon));
			BitmapUtils.applyColor(iconView, AppgradeApplication.listSectionColor);

			((TextView) view.findViewById(R.id.drawer_row_text)).setText(row.label);
			return view;
		}
	}
}
