/*
 * onCreate reads one row from AppgradeDatabase by the id argument and copies it into mSubevent and
 * the plain fields. Bookmarks and attachment are then loaded for that id. onCreateView builds the
 * layout only from those fields, so the load must run first. The options menu shows the favourite
 * state and toggles it through saveFavorite.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * One sub-event: image, dates (in its own time zone), about text, address, favourite, and the
 * buttons to enter it or register for it. A restricted sub-event asks for its own login first.
 */
public class SubeventDetailFragment extends DetailFragment {

	/** Argument key read by FormLoginFragment (its EVENT_SLUG constant is not visible here). */
	private static final String EVENT_SLUG = "event_slug";

	/**
	 * Starts as an empty object so the getters work when the cursor has no row. In that case
	 * mTimezone and mAddress stay null, mStart and mEnd stay 0, and both flags stay false.
	 */
	private Subevent mSubevent = new Subevent();
	private String mTimezone;
	private long mStart;
	private long mEnd;
	private String mAddress;
	private boolean mRestricted;
	private boolean mRegisterEnable;

	/**
	 * The id goes into the arguments under OBJECT_ID, which onCreate reads back. A fragment made
	 * without these arguments has no id to load.
	 */
	public static SubeventDetailFragment newInstance(long id) {
		SubeventDetailFragment fragment = new SubeventDetailFragment();
		Bundle args = new Bundle();
		args.putLong(OBJECT_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = AppgradeDatabase.getInstance().retrieveSubeventById(getArguments().getLong(OBJECT_ID));
		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToFirst()) {
			mSubevent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			mSubevent.setType(cursor.getString(cursor.getColumnIndex("type")));
			mSubevent.setName(cursor.getString(cursor.getColumnIndex("name")));
			mSubevent.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			mSubevent.setEventSlug(cursor.getString(cursor.getColumnIndex("slug")));
			mTimezone = cursor.getString(cursor.getColumnIndex("timezone"));
			// start_time and end_time are stored in seconds.
			mStart = cursor.getLong(cursor.getColumnIndex("start_time")) * 1000L;
			mEnd = cursor.getLong(cursor.getColumnIndex("end_time")) * 1000L;
			mAddress = cursor.getString(cursor.getColumnIndex("address"));
			// Only the value 1 counts as true; 0 or any other value is false, and the same holds
			// for register_enable.
			mRestricted = cursor.getInt(cursor.getColumnIndex("restricted")) == 1;
			mRegisterEnable = cursor.getInt(cursor.getColumnIndex("register_enable")) == 1;
		}
		// Closed before the bookmark and attachment lookups, which need only mSubevent and its id
		// set above.
		cursor.close();
		mSubevent.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mSubevent));
		mSubevent.setAttachment(Attachment.retrieveAttachmentByEntityId(Subevent.ENTITY, mSubevent.getId()));

		// mScreenName is also the screen name sent with both button click events and the value
		// getPageName returns.
		mModuleType = "Subevent";
		mScreenName = "Subevent Detail - " + mSubevent.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		setHasOptionsMenu(true);
		// The title's resource key is the type plus "_detail", so a type x looks up x_detail.
		getBaseActivity().configureActionBar(ResourceManager.getString(mSubevent.getType() + "_detail"));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		((TextView) view.findViewById(R.id.textViewTitle)).setText(mSubevent.getName());
		((TextView) view.findViewById(R.id.textViewSubtitle)).setText(formatDates());

		ImageView imageView = (ImageView) view.findViewById(R.id.imageCirclePhoto);
		// With an empty image list the photo is hidden. Otherwise only the first image is shown,
		// with the placeholder while it loads or if it fails, and it is cached in memory and on
		// disk.
		if (mSubevent.getAttachment().getImage().isEmpty()) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.photos_placeholder)
					.showImageOnLoading(R.drawable.photos_placeholder).cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(mSubevent.getAttachment().getImage().get(0), imageView, options);
		}

		// Cards appear in call order: buttons, about, then an info card only when there is an
		// address.
		addButtonsCard();
		addAboutCard(mSubevent.getInfo());
		if (!TextUtils.isEmpty(mAddress)) {
			addAddressView(addCard(ResourceManager.getString(R.string.section_info)), mAddress);
		}
		return view;
	}

	private String formatDates() {
		SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		// Without a zone the formatter uses the device default. With one, both dates are shown as
		// they fall in the sub-event's zone. Java's TimeZone.getTimeZone returns GMT for an id it
		// doesn't know.
		if (!TextUtils.isEmpty(mTimezone)) {
			formatter.setTimeZone(TimeZone.getTimeZone(mTimezone));
		}
		// The date_format pattern is used for both ends, and times are shown only as far as that
		// pattern includes them.
		return formatter.format(mStart) + " - " + formatter.format(mEnd);
	}

	private void addButtonsCard() {
		// Read once here and captured by both click listeners.
		final String slug = mSubevent.getEventSlug();
		LinearLayout card = addCard();
		addButton(card, R.drawable.icon_site, R.color.main_bar_color, ResourceManager.getString(R.string.sb_subevent_enter), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent(mScreenName, mModuleType, "Enter");
				// Going to a restricted sub-event without a login for its slug opens the login
				// form with that slug. Every other case switches straight to the sub-event.
				if (mRestricted && !User.isLoggedIn(slug)) {
					FormLoginFragment login = new FormLoginFragment();
					Bundle args = new Bundle();
					args.putString(EVENT_SLUG, slug);
					login.setArguments(args);
					getBaseActivity().switchContent(login);
				} else {
					Subevent.changeEvent((MainActivity) getActivity(), slug);
				}
			}
		});
		// Checked when the card is built, not when the button is tapped, so a login made later
		// doesn't remove a register button that is already shown.
		if (mRegisterEnable && !User.isLoggedIn(slug)) {
			addButton(card, R.drawable.icon_site, R.color.main_bar_color, ResourceManager.getString(R.string.sb_subevent_register), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, "Register");
					getBaseActivity().switchContent(SubeventFormRegisterFragment.newInstance(slug));
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_person_detail, menu);
		// The star and checked state come from the bookmark stored under "favorite".
		boolean isFavorite = getBooleanFavorite(mSubevent.getBookmarks().get("favorite"));
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_favorite) {
			// Favourite taps are not consumed here, so the base handling in super still runs for
			// them.
			saveFavorite(item, mSubevent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
