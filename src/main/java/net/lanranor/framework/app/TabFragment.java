package net.lanranor.framework.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

/**
 * A screen of tabs. Subclasses set mEntityName/mEntityType and call setTabs before the view is
 * made (in onAttach or onCreate).
 */
public class TabFragment extends ContentFragment {

	protected String mEntityName;
	protected String mEntityType;
	protected String mScreenName;

	private ArrayList<Tab> mTabs = new ArrayList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The "type" argument, capitalised, e.g. "exhibitor" gives "Exhibitor".
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("type"))) {
			String type = getArguments().getString("type");
			mScreenName = type.substring(0, 1).toUpperCase() + type.substring(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	protected void setTabs(ArrayList<Tab> tabs) {
		mTabs = tabs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mEntityType != null) {
			getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
		}

		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		tabPagerAdapter.setTabs(mTabs);
		viewPager.setAdapter(tabPagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				trackPage(mTabs.get(position).getTrackName());
			}
		});

		tabLayout.setBackgroundColor(AppgradeApplication.mainColor);
		tabLayout.setTabTextColors(Color.argb(180, 255, 255, 255), Color.WHITE);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		tabLayout.setupWithViewPager(viewPager);
		// The page shown first is tracked too, not only the ones swiped to.
		if (!mTabs.isEmpty()) {
			trackPage(mTabs.get(viewPager.getCurrentItem()).getTrackName());
		}

		// A single tab needs no strip; more tabs than fit side by side scroll.
		if (mTabs.size() < 2) {
			tabLayout.setVisibility(View.GONE);
		} else if (mTabs.size() > 3) {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

		return view;
	}
}
