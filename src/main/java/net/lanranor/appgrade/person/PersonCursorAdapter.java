/*
 * Turns a cursor of person rows into list cells for a sticky-header list. newView inflates the
 * person cell, and bindView binds that cell's views into this adapter's own fields. It then fills
 * the favorite icon, name, photo, company subtitle and participant subtype from the row under
 * mCursor. The view fields are shared state that each bind rewrites, so the type helpers must run
 * right after bindView has bound them. Header ids and header text both come from the first letter
 * of the row's name.
 */
package net.lanranor.appgrade.person;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {
	
	/**
	 * These fields are rebound for every cell in bindView, so they only ever point at the most
	 * recently bound cell.
	 */
	@Bind(R.id.textName) TextView textViewName;
    @Bind(R.id.imagePhoto) PersonCircleImageView mPersonCircleImageView;
    
    @Bind(R.id.imageViewFavorite) ImageView imageViewFavorite;
    @Bind(R.id.textSubtitle) TextView textViewSubtitle;
    @Bind(R.id.imageViewSubtype) ImageView imageViewSubtype;
    @Bind(R.id.textViewSubtype) TextView textViewSubtype;
    
    /**
     * Both placeholders are created once per adapter and shared by every row's image request.
     */
    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    /**
     * Static, so the two strings are resolved once when the class initializes, not per adapter or
     * per row.
     */
    private static final String STRING_DELEGATE = ResourceManager.getString(R.string.participant_subtype_delegate_short);
    private static final String STRING_PREMIUM = ResourceManager.getString(R.string.participant_subtype_premium); 
    
    public PersonCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the cell its layout params without
        // adding it; the list attaches it itself.
        return inflater.inflate(R.layout.cell_entity_person, parent, false);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// Must come first: every later step writes through fields that now point at this cell's
    	// views.
    	ButterKnife.bind(this, view);
  
        int favoriteResource;
        // Only a value of exactly 1 counts as favorite; 0 or any other number shows the off icon.
        if (mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1) {
            favoriteResource = R.drawable.ic_favorite_on;
        } else {
        	favoriteResource = R.drawable.ic_favorite_off;
        }
        imageViewFavorite.setImageResource(favoriteResource);
       
        textViewName.setText(mCursor.getString(mCursor.getColumnIndex("name")));
        
        // A null or empty photo URI and a failed load both show the empty placeholder. The loading
        // placeholder shows while the image is fetched.
        ImageLoader.getInstance().displayImage(mCursor.getString(mCursor.getColumnIndex("photo")), mPersonCircleImageView,
                            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                            .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                            .showImageOnLoading(mLoadingPhotoPlaceholder)
                            .showImageOnFail(mEmptyPhotoPlaceholder).build());
        
        String companyName = mCursor.getString(mCursor.getColumnIndex("company_name"));
        // The subtitle is set VISIBLE explicitly because the cell may be a recycled one that an
        // earlier row hid.
        if (TextUtils.isEmpty(companyName)) {
        	textViewSubtitle.setVisibility(View.GONE);
        } else {
        	textViewSubtitle.setVisibility(View.VISIBLE);
        	textViewSubtitle.setText(companyName);
        }

        // Runs last because, for non-participants, it hides the subtitle that was just set above.
        configAccordingToType();
    }

	/**
	 * Non-participants never show a company subtitle, a subtype icon or a subtype label, even if the
	 * row has a company name.
	 */
	private void configAccordingToType() {
		// The type column must be non-null. Only the exact value "participant" takes the subtype
		// path.
		String type = mCursor.getString(mCursor.getColumnIndex("type"));
        if (type.equals("participant")) {
        	configTypeParticipant();
        } else {
        	textViewSubtitle.setVisibility(View.GONE);
        	imageViewSubtype.setVisibility(View.GONE);
        	textViewSubtype.setText("");
        }
	}

	private void configTypeParticipant() {
		// The premium column holds the subtype code that is matched against the Person constants.
		int subtype = mCursor.getInt(mCursor.getColumnIndex("premium"));
		switch (subtype) {
		case Person.PARTICIPANT_SUBTYPE_DELEGATE:
			imageViewSubtype.setVisibility(View.VISIBLE);
			imageViewSubtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_delegate));
			textViewSubtype.setTextColor(ResourceManager.getColor(R.color.participant_delegate));
			textViewSubtype.setText(STRING_DELEGATE);
			break;
		case Person.PARTICIPANT_SUBTYPE_PREMIUM:
			imageViewSubtype.setVisibility(View.VISIBLE);
			imageViewSubtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_premium));
			textViewSubtype.setTextColor(ResourceManager.getColor(R.color.participant_premium));
			textViewSubtype.setText(STRING_PREMIUM);
			break;
		default:
			// INVISIBLE rather than GONE keeps the icon's space in the layout. The label is
			// emptied and its color reset to the delegate color.
			imageViewSubtype.setVisibility(View.INVISIBLE);
			textViewSubtype.setTextColor(ResourceManager.getColor(R.color.participant_delegate));
			textViewSubtype.setText("");
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new StickyListHeader(mContext);
		}
		// Moves the shared cursor to the header's row. CursorAdapter repositions mCursor before
		// each bindView, so binding still reads the right row.
		mCursor.moveToPosition(position);
		String mainName = mCursor.getString(mCursor.getColumnIndex("name"));
		
		((StickyListHeader) convertView).mText.setText(mainName.substring(0, 1).toUpperCase(Locale.getDefault()));
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows that map to the same id are grouped under one header.
		mCursor.moveToPosition(position);
		String mainName = mCursor.getString(mCursor.getColumnIndex("name"));
	    String normalizedString = StringNormalizer.normalize(mainName);
		// The id is the hash of a one-letter uppercase string. A normalized name starting with 'a'
		// or 'A' gives "A", and "A".hashCode() is 65. The header text comes from the raw name, not
		// the normalized one.
		return normalizedString.substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
	}
	
}
