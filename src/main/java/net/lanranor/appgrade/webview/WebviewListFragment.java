/*
 * Shows the web pages of one type from the database and opens a tapped one in a WebViewFragment.
 * showPages runs once the activity exists and again on every change of the search text. Each time,
 * it either shows the empty or no-result state, or installs a new cursor adapter and click
 * listener. The search text is normalized before it reaches the query.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.R;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * The web pages of one type, in their sort order, with a search box; a tap opens the page. A row's info holds the
 * page (URL, markup or bundled file) and its mode says which.
 */
public class WebviewListFragment extends ListFragment {

	private static final String TYPE = "type";

	private String mType;
	private String mSearch = "";

	public static WebviewListFragment newInstance(String type) {
		WebviewListFragment fragment = new WebviewListFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar title comes from the type. This must run before showPages, which also
		// needs mType.
		mType = getArguments().getString(TYPE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mType));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and no search box appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showPages();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_menu_entity, menu);
		// The shared entity menu is reused with its filter and calendar items hidden; only search
		// stays.
		menu.findItem(R.id.menu_filter).setVisible(false);
		menu.findItem(R.id.menu_calendar).setVisible(false);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				KeyboardResources.hideKeyboard(getActivity());
				// Returns false so SearchView still runs its own submit handling after the
				// keyboard closes.
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Every keystroke stores the normalized text and runs a fresh query.
				mSearch = StringNormalizer.normalize(newText);
				showPages();
				return false;
			}
		});
	}

	private void showPages() {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveWebviewByType(mType, mSearch);
		if (cursor.getCount() == 0) {
			cursor.close();
			// The listener is removed so taps on an empty list do nothing. mSearch distinguishes a
			// type with no pages from a search with no match.
			mListView.setOnItemClickListener(null);
			if (mSearch.isEmpty()) {
				showEmptyMessage();
			} else {
				showEmptySearch();
			}
			return;
		}
		// The cursor becomes the adapter's data, with the auto-requery flag set, and is not closed
		// here.
		mListView.setAdapter(new CursorAdapter(getActivity(), cursor, true) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.card_cell_detail_full, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// The title line is hidden because rows show only the name and icon.
				view.findViewById(R.id.textViewTitle).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.textViewContent)).setText(cursor.getString(cursor.getColumnIndex("name")));
				((ImageView) view.findViewById(R.id.imageViewAction)).setImageResource(
						ResourceManager.getDrawableIdByName("icon_" + cursor.getString(cursor.getColumnIndex("icon"))));
			}
		});
		// The drawable above is found by the name "icon_" plus the row's icon column, so the value
		// "x" gives icon_x.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's cursor moved to that row.
				Cursor row = (Cursor) parent.getItemAtPosition(position);
				String name = row.getString(row.getColumnIndex("name"));
				// info is passed as the content and the row's mode decides how WebViewFragment
				// loads it. The name serves both as the title and inside the screen name "Webview
				// - " plus the name.
				getBaseActivity().switchContent(WebViewFragment.newInstance(row.getString(row.getColumnIndex("info")), name,
						false, false, row.getString(row.getColumnIndex("mode")), "Webview - " + name));
			}
		});
	}

	@Override
	protected String getEmptyMessage() {
		// The resource name is built from the type: type "x" reads "x_empty".
		return ResourceManager.getString(mType + "_empty");
	}

	@Override
	protected String getPageName() {
		return "Webview List - " + mType;
	}
}
