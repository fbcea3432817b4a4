/*
 * Shows one person's detail screen. newInstance stores the id in the arguments. onCreate loads the
 * Person from that id and derives the module type and screen name from its type and name.
 * onCreateView then inflates the detail layout and fills the header, about, hyperlink and ongoing
 * cards from that Person. The options menu shows and toggles the person's favorite state, which is
 * also sent through NovaFavoriteSender when ExternalAPI.isExternalAPI() is true.
 */
package net.lanranor.appgrade.person;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class PersonDetailFragment extends DetailFragment{
    
    /**
     * Loaded once in onCreate. Every later callback reads it and relies on it being set.
     */
    private Person mPerson;
    
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
   
    /**
     * The id lives in the arguments under "objectId", the key onCreate reads back, so a fragment
     * re-created from its arguments reloads the same person.
     */
    public static PersonDetailFragment newInstance(long entityId) {
        PersonDetailFragment fragmentDetail = new PersonDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", entityId);
        fragmentDetail.setArguments(args);
        return fragmentDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    // getArguments() is only filled when the fragment is built through newInstance.
	    mPerson = Person.retrieveData(getArguments().getLong("objectId"));
		String type = mPerson.getType();
		// Capitalizes the first letter of the type, e.g. "participant" becomes "Participant". The
		// type must be non-empty for charAt(0).
		mModuleType = Character.toUpperCase(type.charAt(0)) + type.substring(1);
		
	    // For example, this produces "Participant Detail - " followed by the person's name;
	    // getPageName returns it.
	    mScreenName = mModuleType + " Detail - " + mPerson.getName();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_entity_detail, container, false);
    	view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
      
    	mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
    	
        // The title string key is the raw type plus "_detail", e.g. "participant_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mPerson.getType() + "_detail"));
        // Without this call, onCreateOptionsMenu is never invoked, so the favorite item would not
        // appear.
        setHasOptionsMenu(true);
        
        configHeader(view);
        addAboutCard(mPerson.getInfo());
        addHyperlinksCard();
        addOnGoingCards();
        
        return view;
    }

	private void addHyperlinksCard() {
		addHyperlinksCard(mPerson.getHyperlinks());
	}
    
    private void configHeader(View view) {
    	TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
    	textViewName.setText(mPerson.getName());
    
    	TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
    	// A null or empty category list hides the subtitle. Otherwise only the first category's
    	// name is shown.
    	if (mPerson.getCategory() == null || mPerson.getCategory().isEmpty()) {
    		subtitle.setVisibility(View.GONE);
    	} else {
    		subtitle.setText(mPerson.getCategory().get(0).getName());
    	}

    	showThumbnailImage(view);
    }

	private void showThumbnailImage(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageCirclePhoto);
		// Unlike the list cell, which falls back to a placeholder, a null or empty photo here
		// hides the image view entirely.
		if (TextUtils.isEmpty(mPerson.getPhoto())) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(mEmptyPhotoPlaceholder)
					.showImageForEmptyUri(mEmptyPhotoPlaceholder)
					.showImageOnLoading(mLoadingPhotoPlaceholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(mPerson.getPhoto(), imageView, imageOptions);
		}
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_person_detail, menu);
        // The checked state and the star icon are both derived from the same "favorite" bookmark,
        // so they agree when the menu opens.
        boolean isFavorite = getBooleanFavorite(mPerson.getBookmarks().get("favorite"));
    	menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
        	savePersonFavorite(item);
        }
        // After saving, the favorite item still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
    
    private void addOnGoingCards() {
    	addTypedListCard(mPerson.getOnGoings());
	}

	private void savePersonFavorite(MenuItem item) {
		saveFavorite(item, mPerson);
	 	if (ExternalAPI.isExternalAPI()) {
			// Read after saveFavorite, so the value sent is whatever that call left in the
			// bookmarks.
			boolean isFavorite = getBooleanFavorite(mPerson.getBookmarks().get("favorite"));
			NovaFavoriteSender.savePersonFavorite(mPerson.getExtId(), mPerson.getType(), mPerson.getPremium(), isFavorite);
	 	}
	}

    @Override
	protected String getPageName() {
		return mScreenName;
	}
}
