/*
 * Shows a scrollable list of entries of one type, read from local data by the type list that
 * getEntryAlias builds. It can add a header with a skin image and two home-menu buttons, and a
 * post button for "person_post" types. onCreateView builds the layout, then the header, then the
 * content, and that order matters. Pull-to-refresh starts EventContentManager and reloads once
 * "UPDATE_DONE" is broadcast. Like and comment counts for the first rows are requested after the
 * activity is created and are written into visible rows by a receiver that is active between
 * onStart and onStop.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.DynamicImageView;
import net.lanranor.views.Toast;

public class EntryFragment extends ContentFragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Read from a resource flag in onCreate. Bookmark counts are requested only when this is true
	 * and mEventLoginDisable is false.
	 */
	private boolean mFlagEntryInteractionEnable;

	/**
	 * Argument key under which newInstance stores the entry type and from which onCreateView reads
	 * it back.
	 */
	private static final String ENTRY_TYPE = "entry_type";

	/**
	 * Drives the title, the alias key "alias_" + type, the empty-text key type + "_empty" and the
	 * first-menu check for the header.
	 */
	private String mEntryType;

	private View mFragmentHomeView;
	/**
	 * Set in configureHeader. retrieveData reads it, so the empty text never shows while a header
	 * is present.
	 */
	private boolean mHasHeader;
	private EntryAdapter mAdapter;
	private boolean mEventLoginDisable;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;

	/**
	 * Screen name used for page tracking and as the analytics value for the header buttons.
	 */
	private String mScreenName="Timeline";

	/**
	 * onCreateView reads ENTRY_TYPE from getArguments(), so the fragment needs to be created
	 * through this method to carry that argument.
	 */
	public static EntryFragment newInstance(String link) {
		EntryFragment timelineFragment = new EntryFragment();

		Bundle args = new Bundle();
		args.putString(ENTRY_TYPE, link);
		timelineFragment.setArguments(args);

		return timelineFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackPage(mScreenName);
		setHasOptionsMenu(false);
		mFlagEntryInteractionEnable=ResourceManager.getFlag("entry_interaction_enable");
		mEventLoginDisable=ResourceManager.getFlag("event_login_disable");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		mEntryType = getArguments().getString(ENTRY_TYPE);

		// Stays registered until onDestroyView and reloads rows whenever "update_entry" is broadcast.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEntryReceiver, new IntentFilter("update_entry"));

		// configureLayout comes first because the header and the content both use mListView.
		// configureHeader runs before configureContent for three reasons: mHasHeader must be set
		// before retrieveData checks it, the header is added before setAdapter is called, and the
		// header count passed to TimelineScrollListener includes it.
		configsOnCreateView(mScreenName);
		configureLayout(inflater);
		configureHeader(inflater);
		configureContent();

		return mFragmentHomeView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point configureContent has filled the adapter, so getCount reflects the loaded
		// rows.
		getBookmarkCountForFirstItems();
	}

	/**
	 * Only runs when login is enabled and entry interaction is on. It asks for at most the first 3
	 * rows, so an adapter with 2 items sends 2 requests. The index i goes with each request and
	 * comes back as "position" in mBookmarkCountReceiver.
	 */
	private void getBookmarkCountForFirstItems(){
		if(!mEventLoginDisable&&mFlagEntryInteractionEnable) {
			if (mAdapter!=null&&mAdapter.getCount()>0) {
				int rowsToAsk = 3; // number of first items whose bookmark count is requested
				if (mAdapter.getCount() < 3) {
					rowsToAsk = mAdapter.getCount(); //if the adapter has less than 3 items
				}
				for (int i = 0; i < rowsToAsk; i++) {
					RequestsManager.getBookmarkCount("entry", mAdapter.getItem(i).getId(), i);
				}
			}
		}
	}
	private void configsOnCreateView(String screenName) {
		trackPage(screenName);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntryType));
	}

	private void configureLayout(LayoutInflater inflater) {
		mFragmentHomeView = inflater.inflate(R.layout.fragment_timeline, null);

		mListView = (ListView) mFragmentHomeView.findViewById(R.id.listView);
		mListView.setFastScrollEnabled(true);

		mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentHomeView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// Needs mFragmentHomeView and mSwipeRefreshLayout, so it runs after both are assigned.
		configPersonPostButton();
	}

	private void configureHeader(LayoutInflater inflater) {
		// The header is built only when this entry type is the first "entry" menu.
		mHasHeader = MenuApp.isFirstMenu("entry", mEntryType);

		if (mHasHeader) {
			View header = inflater.inflate(R.layout.header_feed_home, null);

			DynamicImageView imageView = (DynamicImageView) header.findViewById(R.id.image_header);

			// If there is no "skin" advertisement row, this stays empty and the empty-URI option
			// below shows the placeholder.
			String headerImage = "";
			Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("skin");
			if (cursor.moveToFirst()) {
				headerImage = cursor.getString(cursor.getColumnIndex("photo"));
			}
			cursor.close();

			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.product_placeholder)
					.showImageOnLoading(R.drawable.product_placeholder).showImageForEmptyUri(R.drawable.product_placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();

			ImageLoader.getInstance().displayImage(headerImage, imageView, options);

			List<MenuApp> homeMenu = MenuApp.retrieveHomeMenu();

			// Each of the two buttons needs its own menu item. With 0 or 1 items the whole button
			// row is hidden, and items after the second are never shown.
			if (homeMenu.size() > 1) {
				configureButton(header, R.id.buttonFirst, homeMenu.get(0));
				configureButton(header, R.id.buttonSecond, homeMenu.get(1));
			} else {
				header.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
			}

			// The last argument, false, makes the header not selectable, so taps on it do not go
			// to the list's item click listener.
			mListView.addHeaderView(header, mListView, false);
		}
	}

	private void configPersonPostButton(){
		View sendLayout=mFragmentHomeView.findViewById(R.id.button_send_layout);
		
		// The post button shows only when the alias string contains "person_post", for example
		// "'person_post'" when no alias is defined.
		if(getEntryAlias().contains("person_post")){
			sendLayout.setVisibility(View.VISIBLE);
			
			final ColoredTextView sendButton= (ColoredTextView) mFragmentHomeView.findViewById(R.id.text_send_button);
			
			sendButton.setText(ResourceManager.getString(R.string.timeline_post));
			
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Logged-in users open the post screen; all other users get a login prompt
					// instead.
					if (User.isLoggedIn()) {
						getBaseActivity().switchContent(new EntryPostFragment());
					}else {
						showLoginDialog();
					}
				}
			});

			sendButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mSwipeRefreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams();
					// After layout, the swipe container's bottom margin is set to the button's
					// height, so the last rows are not covered by the button.
					mlp.bottomMargin = sendButton.getHeight();
					mSwipeRefreshLayout.requestLayout();
				}
			});
		}else{
			sendLayout.setVisibility(View.GONE);
		}
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the user has to choose either login or cancel.
		builder.setMessage(ResourceManager.getString(R.string.login_required))
				.setCancelable(false).setPositiveButton(ResourceManager.getString(R.string.login_message_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getBaseActivity().switchContent(new FormLoginFragment());
					}
				}).setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void configureContent() {
		mListView.setClipToPadding(false);
		mListView.setDivider(null);
		mListView.setDrawSelectorOnTop(true);
		mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

		mAdapter = new EntryAdapter(getActivity(),getBaseActivity());

		// The adapter is filled before it is attached to the list.
		retrieveData();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new EntryItemClickListener(getBaseActivity()));

		// The header count at this point is 1 when configureHeader added a header and 0 otherwise.
		mListView.setOnScrollListener(new TimelineScrollListener(mListView.getHeaderViewsCount(),mAdapter));
	}
	
	private void configureButton(View header, final int buttonId, final MenuApp homeItem) {
		Button button = (Button) header.findViewById(buttonId);
		
		button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(homeItem.getIcon()), null, null, null);
		button.setAllCaps(false);
		button.setText(homeItem.getInfo());
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.sendOpenDataEvent(mScreenName, mScreenName, homeItem.getInfo());
				NavigationManager.open(getBaseActivity(), homeItem.getMode(), homeItem.getLink());
			}
		});
	}

	/**
	 * Replaces the adapter data with every entry matching the alias types. The empty text shows
	 * only when there are no rows and no header; for type "news" it looks up the string
	 * "news_empty".
	 */
	private void retrieveData() {
		String types=getEntryAlias();
		mAdapter.updateData(Entry.retrieveAllData(types));

		TextView textView = (TextView) mFragmentHomeView.findViewById(R.id.timeline_empty_text);
		if (mAdapter.getCount() == 0 && !mHasHeader) {
			textView.setText(ResourceManager.getString(mEntryType + "_empty"));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the "alias_" + type resource when it is not empty. Otherwise it falls back to the type
	 * in single quotes, for example "news" becomes "'news'".
	 */
	private String getEntryAlias(){
		String types= ResourceManager.getAlias("alias_"+mEntryType);
		if(TextUtils.isEmpty(types)){
			types="'"+mEntryType+"'";
		}
		return types;
	}

	@Override
	public void onRefresh() {
		// The "UPDATE_DONE" receiver is registered before the service starts so the completion
		// broadcast is not missed, and the spinner keeps running until that broadcast arrives.
		// When offline, the spinner stops at once and a toast is shown.
		if (Reachability.isConnected()) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
			Analytics.sendClickEvent("Home", "Refresh", "Online");
			getActivity().startService(new Intent(getActivity(), EventContentManager.class));
		} else {
			Analytics.sendClickEvent("Home", "Refresh", "Offline");
			mSwipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Reloads rows only. Unlike mUpdateMessageReceiver it does not touch the refresh spinner.
	 */
	private BroadcastReceiver mUpdateEntryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			retrieveData();
		}
	};


	private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The receiver unregisters itself first, so "UPDATE_DONE" broadcasts that arrive
				// outside a refresh are ignored; onRefresh registers it again each time. Any
				// exception in the body is only printed.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);

				Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), android.widget.Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				retrieveData();
				mAdapter.notifyDataSetChanged();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onStart() {
		// Registered only between onStart and onStop, so counts that arrive while the fragment is
		// stopped are dropped.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkCountReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
		getBaseActivity().setBannerBehavior(View.GONE);
		super.onStart();
	}

	private BroadcastReceiver mBookmarkCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int likeCount = intent.getExtras().getInt("like_count");
			int commentCount = intent.getExtras().getInt("comment_count");
			// This is the index i sent by getBookmarkCountForFirstItems, an adapter position that
			// does not count the header.
			int position = intent.getExtras().getInt("position");
			
			// Subtracting the header count turns the list position into an adapter position. For
			// example, with the header at the top, first is 0 - 1 = -1, and position 0 maps to
			// child 0 - (-1) = 1, the row right below the header.
			int firstVisiblePosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
			int lastVisiblePosition = mListView.getLastVisiblePosition();

			if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
				View itemView = mListView.getChildAt(position - firstVisiblePosition);
				
				// getChildAt returns null when there is no child at that index; in that case the
				// count is not applied.
				if(itemView != null) {
					// The count is stored in the adapter as well as written into the visible
					// TextViews below.
					mAdapter.updateCount(position, likeCount, commentCount);
					
					TextView textViewLike = (TextView) itemView.findViewById(R.id.like_count);
					if (textViewLike != null) {
						textViewLike.setText(String.valueOf(likeCount));
					}
					
					TextView textViewComment = (TextView) itemView.findViewById(R.id.comment_count);
					if (textViewComment != null) {
						textViewComment.setText(String.valueOf(commentCount));
					}
				}
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkCountReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both receivers fill this view. mUpdateMessageReceiver unregisters itself too, once its
		// refresh is done.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEntryReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
	}
}
