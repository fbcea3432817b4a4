/*
 * Shows one product's detail screen. onCreate loads the Product by the id stored under "objectId"
 * and builds the module type and the screen name from it. onCreateView then inflates the layout
 * and fills it in this order: action bar title, header, image carousel, about card, visitation
 * card and hyperlinks card. The options menu offers favorite and share. Its favorite item is
 * checked, and given a star icon, from the product's "favorite" bookmark. Choosing it saves the
 * favorite and, when the external API is on, also sends the new state through NovaFavoriteSender.
 * Every view and menu method reads mProduct, which is set in onCreate.
 */
package net.lanranor.appgrade.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Product;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class ProductDetailFragment extends DetailFragment {

	private Product mProduct;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment ProductDetailFragment.
	 */
	public static ProductDetailFragment newInstance(long entityId) {
		ProductDetailFragment fragment = new ProductDetailFragment();
		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProduct = Product.retrieveData(getArguments().getLong("objectId"));
		// Upper-cases the first letter of "product", giving "Product". The screen name then reads
		// "Product Detail - " followed by the product name.
		mModuleType = Character.toUpperCase("product".charAt(0))
				+ "product".substring(1);
		mScreenName = mModuleType + " Detail - " + mProduct.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;

		// Inflated with a null parent, which is why the class suppresses the InflateParams lint.
		// Layout params from a parent are therefore not applied to the root.
		View view = inflater.inflate(R.layout.fragment_entity_product_detail,
				null);
		view.findViewById(R.id.header_background).setBackgroundColor(
				AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view
				.findViewById(R.id.linearLayoutInformation);

		// The title is looked up by name from the product type plus "_detail". The share subject
		// uses the same lookup.
		getBaseActivity().configureActionBar(
				ResourceManager.getString(mProduct.getType() + "_detail"));

		setHasOptionsMenu(true);

		configHeader(view);

		configImages(view);

		addAboutCard(mProduct.getInfo());

		addVisitationCard();

		addHyperlinksCard();

		return view;
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mProduct.getHyperlinks());
	}

	private void configHeader(View view) {
		TextView textViewName = ((TextView) view
				.findViewById(R.id.textViewTitle));
		textViewName.setText(mProduct.getName());

		TextView subtitle = ((TextView) view
				.findViewById(R.id.textViewSubtitle));
		// Only the first category's name is shown. With a null or empty category list the subtitle
		// is set to GONE, so it takes no space.
		if (mProduct.getCategory() != null
				&& !mProduct.getCategory().isEmpty()) {
			subtitle.setText(mProduct.getCategory().get(0).getName());
		} else {
			subtitle.setVisibility(View.GONE);
		}
	}

	private void configImages(View view) {
		// CAROUSEL IMAGES
		Cursor topImages = Product.retrieveProductImages(mProduct.getId());

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);

		// When there are images, the cursor is handed to ImagePagerAdapter and left open for it.
		// Otherwise it is closed here, and the pager and indicator are both hidden.
		if (topImages.getCount() > 0) {
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
					getChildFragmentManager(), topImages, mProduct.getId(), true);
			viewPager.setAdapter(imagePagerAdapter);
			circlePageIndicator.setViewPager(viewPager);
		} else {
			topImages.close();
			viewPager.setVisibility(View.GONE);
			circlePageIndicator.setVisibility(View.GONE);
		}
	}

	private void addVisitationCard() {
		LinearLayout cardView = addCard(ResourceManager
				.getString(R.string.section_visitation));

		addCompanyView(cardView, mProduct.getCompany().getName(), mProduct
				.getCompany().getId(), mProduct.getCompany().getPhoto());

		// addFloorplanView returns whether it added a floorplan row. The check below needs that
		// result.
		boolean hasFloorplanCell = addFloorplanView(cardView,
				ResourceManager.getString(R.string.detail_title_stand),
				mProduct.getPlaceName(), mProduct.getPlace());

		// When the company name is empty and no floorplan row was added, the most recently added
		// child of the information layout is removed.
		if (TextUtils.isEmpty(mProduct.getCompany().getName())
				&& !hasFloorplanCell) {
			mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation
					.getChildCount() - 1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// Both menu items still fall through to the super call, so the base class also sees every
		// selection.
		if (itemId == R.id.menu_favorite) {
			saveProductFavorite(item);
		} else if (itemId == R.id.menu_share) {
			showShareDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_product_detail, menu);

		// The favorite state comes from the "favorite" entry of the product's bookmarks, and
		// getStar picks the matching icon.
		boolean isFavorite = getBooleanFavorite(mProduct
				.getBookmarks().get("favorite"));

		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	private void showShareDialog() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		String text = ResourceManager.getString(mProduct.getType() + "_detail")
				+ " - " + ResourceManager.getString(R.string.app_name);

		i.putExtra(Intent.EXTRA_SUBJECT, text);

		String productName = mProduct.getName();
		String companyName = mProduct.getCompany().getName();
		// Null names become empty strings, and the company part gets its " - " separator only when
		// present. For example, name "Desk" with company "Oak" gives "Desk - Oak", and a null
		// company gives "Desk".
		productName = productName == null ? "" : productName;
		companyName = companyName == null ? "" : " - " + companyName;
		i.putExtra(Intent.EXTRA_TEXT, productName + companyName);

		// The analytics label uses the same prefix rule but checks only for null, so an empty
		// company name still yields " - ".
		String label = mProduct.getCompany().getName() != null ? " - "
				+ mProduct.getCompany().getName() : "";

		Analytics.sendShareEvent(mScreenName, mModuleType, label);
		startActivity(Intent.createChooser(i,
				ResourceManager.getString(R.string.menu_share)));
	}

	private void saveProductFavorite(MenuItem item) {
		// saveFavorite runs first and the bookmark is read afterwards, so the value sent
		// externally is the one present after saving.
		saveFavorite(item, mProduct);
		if (ExternalAPI.isExternalAPI()) {
			boolean isFavorite = getBooleanFavorite(mProduct
					.getBookmarks().get("favorite"));
			NovaFavoriteSender.saveProductFavorite(mProduct.getExtId(),
					isFavorite);
		}
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
