/*
 * Shows one company as a colored header with name, first category and logo, above a tab pager.
 * onCreate loads the company from the objectId argument and derives the screen names. onCreateView
 * then builds the tabs, header and action bar from that company, so every later step reads
 * mCompany. An information tab is always present, and a product tab only when the database reports
 * products. The options menu toggles the favorite bookmark, also sending it through
 * NovaFavoriteSender when ExternalAPI reports an external API, or opens a note for the company.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.company.product.detail.ProductListFragment;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Company;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class CompanyDetailFragment extends DetailFragment
{
	@Bind(R.id.tabs)
	TabLayout mTabLayout;

	@Bind(R.id.viewpager)
	ViewPager mViewPager;

	@Bind(R.id.header_background)
	LinearLayout mHeaderBackground;

	@Bind(R.id.textViewTitle)
	TextView mTitle;

	@Bind(R.id.textViewSubtitle)
	TextView mSubtitle;

	@Bind(R.id.imageViewLogo)
	ImageView mLogoImageView;

	private Company mCompany;
	private ArrayList<Tab> mTabs;
	private AppgradeDatabase mDatabase;

	/**
	 * The id travels in the arguments under "objectId", which onCreate and setupViewPager both
	 * read back.
	 */
	public static CompanyDetailFragment newInstance(long entityId)
	{
		CompanyDetailFragment detailFragment = new CompanyDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("objectId", entityId);
		detailFragment.setArguments(bundle);
		return detailFragment;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mDatabase = AppgradeDatabase.getInstance();
		long companyId = getArguments().getLong("objectId");

		if(companyId != 0)
		{
			mCompany = Company.retrieveData(companyId);
			// Capitalizes the first character of the type, so type "exhibitor" gives module
			// "Exhibitor" and a screen name of "Exhibitor Detail - " followed by the company name;
			// charAt(0) needs a non-empty type.
			mModuleType = Character.toString(mCompany.getType().charAt(0)).toUpperCase() + mCompany.getType().substring(1);
			mScreenName = mModuleType + " Detail - " + mCompany.getName();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_entity_company_detail, container, false);
		ButterKnife.bind(this, view);

		int mainColor = AppgradeApplication.mainColor;

		mHeaderBackground.setBackgroundColor(mainColor);

		// The adapter must be set before setupWithViewPager can build tabs from it.
		setupViewPager();

		mTabLayout.setBackgroundColor(mainColor);
		mTabLayout.setupWithViewPager(mViewPager);

		// Repeats the same setup from the tab layout's message queue, after the current view pass
		// has finished.
		mTabLayout.post(new Runnable() {
			@Override
			public void run()
			{
				mTabLayout.setupWithViewPager(mViewPager);
			}
		});

		// The title key is the type plus "_detail", for example "exhibitor_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mCompany.getType() + "_detail"));
		setHasOptionsMenu(true);

		configHeader();

		return view;
	}

	private void setupViewPager()
	{
		mTabs = new ArrayList<>();
		mTabs.add(new Tab(ResourceManager.getString(R.string.tab_information), CompanyInfoDetailFragment.newInstance(getArguments().getLong("objectId")), "Exhibitor Info Detail Tab - " + mCompany.getName()));

		// With no products the pager holds only the information tab, so the tab strip is hidden.
		if(mDatabase.hasProducts(mCompany.getId()))
		{
			mTabs.add(new Tab(ResourceManager.getTitle("showcase"), ProductListFragment.newInstance(mCompany.getId()), "Product List - " + mCompany.getName()));
		}
		else
		{
			mTabLayout.setVisibility(View.GONE);
		}

		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		tabPagerAdapter.setTabs(mTabs);
		mViewPager.setAdapter(tabPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}

			@Override
			public void onPageSelected(int position)
			{
				// Positions match the order of mTabs, so each page change reports that tab's
				// tracking name.
				trackPage(mTabs.get(position).getTrackName());
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_entity_company_detail, menu);

		// The star reflects the stored "favorite" bookmark each time the menu is built.
		boolean isFavorite = getBooleanFavorite(mCompany.getBookmarks().get("favorite"));

		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if(itemId == R.id.menu_favorite)
		{
			saveExhibitorFavorite(item);

		}
		else if(itemId == R.id.menu_note)
		{
			getBaseActivity().switchContent(NoteDetailFragment.newInstance("company", mCompany.getId()));
		}

		return super.onOptionsItemSelected(item);
	}

	private void saveExhibitorFavorite(MenuItem item)
	{
		// Runs before the external send, so the value read back and sent out is the already
		// updated bookmark.
		saveFavorite(item, mCompany);

		if(ExternalAPI.isExternalAPI())
		{
			boolean isFavorite = getBooleanFavorite(mCompany.getBookmarks().get("favorite"));
			NovaFavoriteSender.saveExhibitorFavorite(mCompany.getExtId(), isFavorite);
		}
	}

	@Override
	protected String getPageName()
	{
		return mScreenName;
	}

	private void configHeader()
	{
		mTitle.setText(mCompany.getName());
		// Only the first category is shown; a null or empty category list hides the subtitle.
		if(mCompany.getCategory() != null && !mCompany.getCategory().isEmpty())
		{
			mSubtitle.setText(mCompany.getCategory().get(0).getName());
		}
		else
		{
			mSubtitle.setVisibility(View.GONE);
		}

		configLogoImage();
	}

	private void configLogoImage()
	{
		// The logo is hidden only when there is no photo and the company is not premium; a premium
		// company without a photo still shows the placeholder through showImageForEmptyUri.
		if(TextUtils.isEmpty(mCompany.getPhoto()) && !mCompany.isPremium())
		{
			mLogoImageView.setVisibility(View.GONE);
		}
		else
		{
			mLogoImageView.setVisibility(View.VISIBLE);
			mLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.exhibitor_placeholder)
					.showImageOnLoading(R.drawable.exhibitor_placeholder)
					.showImageForEmptyUri(R.drawable.exhibitor_placeholder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

			ImageLoader.getInstance().displayImage(mCompany.getPhoto(), mLogoImageView, options);
		}
	}
}
