/*
 * Builds a company's detail screen as a vertical stack of cards. newInstance stores the company id
 * in the arguments; onCreateView reads it back, loads the Company, derives the module type and
 * screen name used by analytics, and inflates the information layout. It then appends the
 * visitation, contact, about, hyperlinks and notes cards in that order, using helpers inherited
 * from DetailFragment. The visited checkbox saves each toggle through saveVisited, and each note
 * cell opens a NoteDetailFragment.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.model.Note;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class CompanyInfoDetailFragment extends DetailFragment {

	private Company mCompany;
	
	/**
     * Factory method to generate a new instance of the fragment given an object id.
     */
    public static CompanyInfoDetailFragment newInstance(long id) {
    	CompanyInfoDetailFragment companyInfoDetailFragment = new CompanyInfoDetailFragment();
        
        Bundle args = new Bundle();
        // The "objectId" key must match the one read back in onCreateView.
        args.putLong("objectId", id);
        companyInfoDetailFragment.setArguments(args);
        
        return companyInfoDetailFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created through newInstance; without arguments, getArguments()
        // returns null and this line throws.
        mCompany = Company.retrieveData(this.getArguments().getLong("objectId"));
        // Upper-cases only the first character of the type, so "exhibitor" becomes "Exhibitor". An
        // empty type makes charAt(0) throw.
        mModuleType = Character.toString(mCompany.getType().charAt(0)).toUpperCase() + mCompany.getType().substring(1);
        // Gives, for example, "Exhibitor Detail - " followed by the company name; the note click
        // handler sends it with analytics events.
        mScreenName = mModuleType + " Detail - " + mCompany.getName();

        // Kept in a field because the visited and note cells are inflated later with this same
        // inflater.
        this.mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        
        // Must be set before any card is added, because addVisitationCard removes children from
        // this layout directly.
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        
        // The call order fixes the order of the cards on screen.
        addVisitationCard();
        addContactCard();
        addAboutCard(mCompany.getInfo());
        addHyperlinksCard();
        addNotesCard();
        
        return view;
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mCompany.getHyperlinks());
	}

	@SuppressWarnings("unused")
	private void addOnGoingsCard() {
		addTypedListCard(mCompany.getOnGoings());
	}

	@SuppressWarnings("unused")
	private void addProductsCard() {
		addTypedListCard(mCompany.getProducts());
	}

	private void addVisitationCard() {
		LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_visitation));
        
        boolean hasFloorplanCell = addFloorplanView(cardView, ResourceManager.getString(R.string.detail_title_stand), mCompany.getPlaceName(), mCompany.getPlace());
        
        // The checkbox is only shown when a floorplan cell was added.
        if (hasFloorplanCell) {
        	addVisitedCustomView (cardView);
        }
        else {
	    	// Otherwise the last child of the information layout is the card that addCard just
	    	// appended, so removing it leaves no empty Visitation section.
	    	mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation.getChildCount() - 1);
        }
	}

	private void addVisitedCustomView(LinearLayout linearLayout) {
		View cellVisited = mInflater.inflate(R.layout.card_cell_visited, null);
		TextView textViewTitle = (TextView) cellVisited.findViewById(R.id.textViewTitle);
		textViewTitle.setText(ResourceManager.getString(R.string.detail_text_exhibitor_visited));
		CheckBox checkButtonAction = (CheckBox) cellVisited.findViewById(R.id.checkButtonAction);
		// The initial checkbox state comes from the "visited" entry of the company's bookmark map.
		Bookmark bookmark = mCompany.getBookmarks().get("visited");
		// The state is set before the listener is attached, so filling in the initial value does
		// not trigger saveVisited.
		checkButtonAction.setChecked(getBooleanVisited(bookmark));
		
		checkButtonAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveVisited(buttonView, mCompany);
			}
		});
		
		linearLayout.addView(cellVisited);
	}

	private void addContactCard() {
		// TextUtils.isEmpty treats null as empty, so the Contact card appears only if at least one
		// of the four fields has text.
		if (!TextUtils.isEmpty(mCompany.getAddress()) || !TextUtils.isEmpty(mCompany.getPhone()) || !TextUtils.isEmpty(mCompany.getSite()) || !TextUtils.isEmpty(mCompany.getEmail())) {
            LinearLayout contentLayout = addCard(ResourceManager.getString(R.string.section_contact));
            
            addAddressView(contentLayout, mCompany.getAddress());
            addPhoneView(contentLayout, mCompany.getPhone());
            addWebsiteView(contentLayout, mCompany.getSite());
            addMailView(contentLayout, mCompany.getEmail());
        }
	}

	private void addNotesCard() {
		// Add Notes
        LinearLayout cardView = addCard(ResourceManager.getString(R.string.note));
        // Notes are looked up by the entity kind "company" together with this company's id.
        ArrayList<Note> noteList = Note.retrieveAllByEntityId("company", mCompany.getId());
        
        if (!noteList.isEmpty()) {
        	for (final Note note : noteList) {
        		View cellNoteView = mInflater.inflate(R.layout.card_cell_detail_notes, null);
        		cellNoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Notes");
						getBaseActivity().switchContent(NoteDetailFragment.newInstance(note.getId()));
					}
				});
        		
        		TextView textViewContent = (TextView) cellNoteView.findViewById(R.id.textViewContent);
        		// Text that is present is cut to three lines ending in an ellipsis. A null text
        		// shows an HTML-formatted placeholder string instead.
        		if (note.getInfo() != null) {
        			textViewContent.setText(note.getInfo());
        			textViewContent.setMaxLines(3);
        			textViewContent.setEllipsize(TextUtils.TruncateAt.END);
        		}
        		else {
        			textViewContent.setText(Html.fromHtml(ResourceManager.getString(R.string.note_no_text_attached)));
        		}
        		
        		((ColoredImageView)cellNoteView.findViewById(R.id.imageViewAction)).setImageResource(R.drawable.icon_note);
        		
        		ImageView imageViewPhoto = (ImageView) cellNoteView.findViewById(R.id.imagePhoto);
        		// Only the first photo is shown. The placeholder drawable covers loading, failure
        		// and an empty URI, and results are cached in memory and on disk.
        		if (!note.getPhotoArrayList().isEmpty()) {
        			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        			.showImageOnFail(R.drawable.note_placeholder)
						.showImageOnLoading(R.drawable.note_placeholder)
						.showImageForEmptyUri(R.drawable.note_placeholder)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
	        		ImageLoader.getInstance().displayImage(note.getPhotoArrayList().get(0), imageViewPhoto, options);
        		}
        		else {
        			// GONE rather than INVISIBLE, so a note without a photo takes no space for the
        			// image.
        			imageViewPhoto.setVisibility(View.GONE);
        		}
        		
        		cardView.addView(cellNoteView);
    		}
        }
        else {
            // The title is empty, so only the empty-note message is shown.
            addText(cardView, "", ResourceManager.getString(R.string.empty_note_detail));
        }
	}
}
