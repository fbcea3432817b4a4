/*
 * Shows the detail screen for one person, looked up by an id passed in the fragment arguments.
 * onCreate loads the Person, registers a local broadcast receiver keyed to that id and starts a
 * background load, while onCreateView builds the header, the information cards and two action
 * buttons in the app's main color. The receiver handles the load result: on success it reloads the
 * person, redraws the social links, marks the agenda as ready and, if the user is already waiting
 * on the progress dialog, opens the calendar; on failure it greys out the meeting button. The
 * favorite menu item toggles the bookmark and, for the external API, also sends it out, and the
 * receiver is unregistered in onDestroy.
 */
package net.lanranor.appgrade.person;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.novadirectories.NovaParticipantDetailRetriever;
import net.lanranor.util.ColorUtils;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Builds on DetailFragment, which supplies mModuleType, mScreenName, mInflater,
 * mLinearLayoutInformation and the card, text, cell and favorite helpers used below.
 */
public class ParticipantDetailFragment extends DetailFragment {

	/**
	 * Starts as the application context in onCreate and is replaced by the container's context in
	 * onCreateView. It is used to create the social network ImageViews and load their drawables.
	 */
	private Context				mContext;
    private View                mLayoutParticipantDetail;
    private TextView            mButtonMeetingLabel;
    private TextView            mButtonMessageLabel;
    private LinearLayout        mButtonMeeting;
    private LinearLayout        mButtonMessage;
    /**
     * Both placeholders are created in onCreateView and handed to the image loader options in
     * setProfileImage, so they must exist before setProfileImage runs.
     */
    private Drawable            mLoadingPhotoPlaceholder;
    private Drawable            mEmptyPhotoPlaceholder;
    /**
     * Loaded in onCreate and swapped for a fresh database copy by mAgendaReceiver after a
     * successful agenda broadcast.
     */
    private Person              mParticipant;
    private int                 mMainColor;
    /**
     * Non-null only while the user waits after tapping the meeting button. The receiver uses that
     * to decide whether to open the calendar itself.
     */
    private ProgressDialog      mDialog = null;
    /**
     * Becomes true only on a successful agenda broadcast and never goes back to false. Once true,
     * the meeting button goes straight to the calendar.
     */
    private boolean             hasAlreadyReceivedData = false;

    /**
     * Boolean extra read by mAgendaReceiver. If it is missing or false, the broadcast is handled
     * as a failed load.
     */
    public static final String PARTICIPANT_CALLBACK = "participant_callback";

	/**
	 * Stores the id under "objectId", which is the key onCreate reads back.
	 */
	public static ParticipantDetailFragment newInstance(long entityId) {
		ParticipantDetailFragment fragment = new ParticipantDetailFragment();

		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
        // The result is dereferenced right away with no null check, so the id must match a stored
        // person.
        mParticipant = Person.retrieveData(getArguments().getLong("objectId"));
        mMainColor = AppgradeApplication.mainColor;
        // Capitalizes only the first letter of the type, so the type must be non-empty. For
        // example, "speaker" gives module "Speaker" and the screen name "Speaker Detail - "
        // followed by the person's name.
        mModuleType = Character.toString(mParticipant.getType().charAt(0)).toUpperCase() + mParticipant.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mParticipant.getName();

        // Registered before either load starts, so the result broadcast already has a listener
        // when it is sent.
        this.configureReceiver();

        // Both branches start background loads. The external branch's result comes back through
        // mAgendaReceiver, which also refreshes the social networks.
        if (ExternalAPI.isExternalAPI()) {
            NovaParticipantDetailRetriever.getAgendaAndSocialNetworks(mParticipant);
        } else {
            RequestsManager.getParticipantMails(mParticipant.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        // Needs a non-null container, since its context replaces the application context set in
        // onCreate.
        mContext = container.getContext();
        // The title resource key is the person type plus "_detail", for example "speaker_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mParticipant.getType() + "_detail"));
        setHasOptionsMenu(true);
        mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        mLayoutParticipantDetail = inflater.inflate(R.layout.fragment_participant_detail, container, false);
        mLayoutParticipantDetail.findViewById(R.id.header_background).setBackgroundColor(mMainColor);
        mLinearLayoutInformation = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutInformation);
        // Runs before the header and cards are built. It assigns the button and label fields that
        // disableMeetingButton later uses.
        this.setButtonsListeners();
        this.configHeader();
        this.configInformationContent();
        return mLayoutParticipantDetail;
    }

    /**
     * Maps the premium code to a label. Any code other than delegate or premium hides the whole
     * personTypeView, not just its text.
     */
    private void setPersonSubType()
    {
        TextView personTypeTextView = (TextView) mLayoutParticipantDetail.findViewById(R.id.personType);

        switch (mParticipant.getPremium()) {
            case Person.PARTICIPANT_SUBTYPE_DELEGATE:
                personTypeTextView.setText(ResourceManager.getString(R.string.participant_subtype_delegate));
                break;
            case Person.PARTICIPANT_SUBTYPE_PREMIUM:
                personTypeTextView.setText(ResourceManager.getString(R.string.participant_subtype_premium));
                break;
            default:
                mLayoutParticipantDetail.findViewById(R.id.personTypeView).setVisibility(View.GONE);
                break;
        }
    }

    private void configInformationContent() {
        this.addCompanyCustomView();
        this.addAboutCustomView();
        this.addContactCustomView();
    }

    private void configHeader() {
        this.setPersonName();
        this.setPersonSubType();
        this.setProfileImage();
        this.setSocialNetworks();
    }

    /**
     * Each button gets its own StateListDrawable because a drawable tracks the state of the view
     * it is drawn in, so two views should not share one.
     */
    private void setButtonsListeners() {
        mButtonMeeting = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutCompareAgenda);
        mButtonMessage = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutMessage);
        // Pressed state uses a darker shade of the main color
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ColorUtils.darkenColor(mMainColor)));
        // The empty state set matches any state. It goes after the pressed entry because a
        // StateListDrawable uses the first entry that matches.
        states.addState(new int[]{}, new ColorDrawable(mMainColor));
        mButtonMeeting.setBackgroundDrawable(states);

        states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ColorUtils.darkenColor(mMainColor)));
        states.addState(new int[]{}, new ColorDrawable(mMainColor));
        mButtonMessage.setBackgroundDrawable(states);

        mButtonMeetingLabel = (TextView) mButtonMeeting.findViewById(R.id.create_meeting_label);
        mButtonMeetingLabel.setText(ResourceManager.getString(R.string.meeting));
        mButtonMessageLabel = (TextView) mButtonMessage.findViewById(R.id.create_mail_label);
        mButtonMessageLabel.setText(ResourceManager.getString(R.string.mail_detail));

        // Both buttons are hidden for the signed-in user's own profile and whenever
        // isAvailableForMeeting is anything other than 1. Otherwise each button is controlled
        // separately by its own flag.
        if (!this.isParticipantMyUser() && mParticipant.isAvailableForMeeting() ==  1) {
            // The feature flag hides the message button
            if (ResourceManager.getFlag("participant_message_disable")) {
                mButtonMessage.setVisibility(View.GONE);
            } else {
                mButtonMessage.setVisibility(View.VISIBLE);
                this.enableButtonMessage();
            }
            // The feature flag hides the meeting button
            if (ResourceManager.getFlag("participant_meeting_disable")) {
                mButtonMeeting.setVisibility(View.GONE);
            } else {
                mButtonMeeting.setVisibility(View.VISIBLE);
                this.enableButtonAgenda();
            }
        } else {
            mButtonMeeting.setVisibility(View.GONE);
            mButtonMessage.setVisibility(View.GONE);
        }
    }

    private void enableButtonAgenda() {
        mButtonMeeting.setVisibility(View.VISIBLE);
        mButtonMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Compare Agenda");
                // Until the agenda broadcast has succeeded, a tap only opens the progress dialog.
                // mAgendaReceiver then dismisses it and opens the calendar.
                if (hasAlreadyReceivedData) {
                    getBaseActivity().switchContent(CalendarFragment.newInstance(mParticipant.getId(), "meeting"));
                } else {
                    showProgressDialog();
                }
            }
        });
    }

    /**
     * Unlike the meeting button, this one does not wait for any loaded data and always opens the
     * mail screen directly.
     */
    private void enableButtonMessage() {
        mButtonMessage.setVisibility(View.VISIBLE);
        mButtonMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Send Mail");
                getBaseActivity().switchContent(NewMailFragment.newInstance(mParticipant.getId(), "message"));
            }
        });
    }

    /**
     * Compares this person's id with the participant id of the signed-in user.
     */
    private boolean isParticipantMyUser()
    {
        return this.mParticipant.getId() == User.getParticipantId();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_person_detail, menu);
        // The "favorite" bookmark value drives both the checked state and the star icon, so the
        // two always agree when the menu is built.
        boolean isFavorite = getBooleanFavorite(mParticipant.getBookmarks().get("favorite"));
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns the superclass result even after handling the favorite item.
		if (item.getItemId() == R.id.menu_favorite) {
			savePersonFavorite(item);
		}
		return super.onOptionsItemSelected(item);
	}

    private void setPersonName()
    {
        TextView usernameLabel = (TextView) mLayoutParticipantDetail.findViewById(R.id.usernameLabel);

        // Uppercased with the device's default locale, so case rules depend on the device
        // language.
        usernameLabel.setText(this.mParticipant.getName().toUpperCase(Locale.getDefault()));
    }

    private void setProfileImage() {
        ImageView profileImageView = (ImageView) mLayoutParticipantDetail.findViewById(R.id.profileCircleImage);
        profileImageView.setVisibility(View.VISIBLE);
        // A failed load and an empty URL both show the empty placeholder, and the loading
        // placeholder shows while the download runs. Images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder).showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(mParticipant.getPhoto(), profileImageView, options);
    }

    private void setSocialNetworks() {
        // Empty the table to not repeat the networks on the screen
        LinearLayout linearLayoutSocial = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutSocial);
        linearLayoutSocial.removeAllViews();
        // A null list leaves the row empty. Links whose type matches none of the four cases below
        // are skipped without a button.
        if (this.mParticipant.getSocialNetworks() != null) {
            for (String socialNetwork : this.mParticipant.getSocialNetworks()) {
                String type = this.getSocialNetworkType(socialNetwork);
                switch (type) {
                    case "twitter":
                        this.addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_twitter, "twitter", socialNetwork);
                        break;
                    case "plus.google":
                        this.addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_gplus, "plus.google", socialNetwork);
                        break;
                    case "facebook":
                        this.addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_facebook, "facebook", socialNetwork);
                        break;
                    case "linkedin":
                        this.addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_linkedin, "linkedin", socialNetwork);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void addSocialNetworkButton(LinearLayout linearLayoutSocial, int drawableResource, final String socialNetwork, final String url) {
        final ImageView imageSocial = new ImageView(mContext);
        imageSocial.setImageDrawable(mContext.getResources().getDrawable(drawableResource));
        linearLayoutSocial.addView(imageSocial);
        imageSocial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Social Network" + socialNetwork);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private String getSocialNetworkType(String socialNetwork) {
        // Check if the url starts with http or https. If not, we add this to the beginning
        if (!socialNetwork.startsWith("http://") && !socialNetwork.startsWith("https://"))
            return ("http://" + socialNetwork).replaceAll("^(http|https)://(www.)?(m.)?", "").replaceAll(".com[_.a-z0-9-A-Z/]+$", "");
        else
            return socialNetwork.replaceAll("^(http|https)://(www.)?(m.)?", "").replaceAll(".com[_.a-z0-9-A-Z/]+$", "");
    }

    /**
     * An empty company name counts as absent here, so the linked company entity is tried next.
     */
    private void addCompanyCustomView()
    {
        // Prefer the company name field, then the linked company entity, then the job title alone
        if (this.mParticipant.getCompanyName() != null && !this.mParticipant.getCompanyName().equals("")) {
            this.setMetaCompany();
        } else if (this.mParticipant.getCompany() != null) {
            this.setCompanyEntity();
        } else if (!TextUtils.isEmpty(this.mParticipant.getJobTitle())) {
            LinearLayout linearLayout = this.addCard(ResourceManager.getString(R.string.section_company));
            this.addText(linearLayout, ResourceManager.getString(R.string.section_job), this.mParticipant.getJobTitle());
        }
    }

    /**
     * A null job title is shown as an empty string. Tapping the cell opens the linked company
     * through NavigationManager by its id.
     */
    private void setCompanyEntity() {
        String jobTitle = "";

        if (this.mParticipant.getJobTitle() != null) jobTitle = this.mParticipant.getJobTitle();
        LinearLayout linearLayout = this.addCard(ResourceManager.getString(R.string.section_company));
        this.addCell(linearLayout, this.mParticipant.getCompany().getName(), jobTitle, "exhibitor", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");
                NavigationManager.open(getBaseActivity(), "company", mParticipant.getCompany().getId());
            }
        });
    }

    private void setMetaCompany() {
        String jobTitle = "";

        if (this.mParticipant.getJobTitle() != null) jobTitle = this.mParticipant.getJobTitle();
        LinearLayout linearLayout = this.addCard(ResourceManager.getString(R.string.section_company));
        this.addText(linearLayout, this.mParticipant.getCompanyName(), jobTitle);
    }

    /**
     * The About card appears only when info is non-empty. A null headline is shown as an empty
     * title.
     */
    private void addAboutCustomView() {
        if (!TextUtils.isEmpty(this.mParticipant.getInfo())) {
            String headline = "";

            if (this.mParticipant.getHeadline() != null) headline = this.mParticipant.getHeadline();
            LinearLayout linearLayout = this.addCard(ResourceManager.getString(R.string.section_about));
            this.addText(linearLayout, headline, this.mParticipant.getInfo());
        }
    }

    /**
     * Shown when either phone or mail is non-empty. Both helpers are still called, so one of them
     * may get an empty or null value.
     */
    private void addContactCustomView() {
        if (!TextUtils.isEmpty(this.mParticipant.getPhone()) || !TextUtils.isEmpty(this.mParticipant.getMail())) {
            LinearLayout linearLayout = this.addCard(ResourceManager.getString(R.string.section_contact));
            this.addPhoneView(linearLayout, this.mParticipant.getPhone());
            this.addMailView(linearLayout, this.mParticipant.getMail());
        }
    }
	/**
	 * The flag is read back only after saveFavorite has run, so the value sent out is whatever
	 * saveFavorite left in the bookmarks.
	 */
	private void savePersonFavorite(MenuItem item){
		saveFavorite(item, mParticipant);
        if (ExternalAPI.isExternalAPI()) {
            boolean isFavorite = getBooleanFavorite(mParticipant.getBookmarks().get("favorite"));
            // Identifies the person by external id, together with type and premium code, for the
            // external directory.
            NovaFavoriteSender.savePersonFavorite(mParticipant.getExtId(), mParticipant.getType(), mParticipant.getPremium(), isFavorite);
        }
	}

    private void configureReceiver()
    {
        // The action includes the participant id, so broadcasts for other participants never reach
        // this fragment. It is unregistered in onDestroy, so a result that lands while the screen is
        // left (in the back stack) is still taken.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mAgendaReceiver,
                new IntentFilter("participant_agenda_finish_" + mParticipant.getId()));
    }

    private BroadcastReceiver mAgendaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra defaults to false, so it takes the failure branch.
            if (intent.getBooleanExtra(ParticipantDetailFragment.PARTICIPANT_CALLBACK, false)) {
                // A non-null dialog means the user tapped the meeting button and is waiting, so
                // the calendar opens now. Without a waiting user, the flag set below lets the next
                // tap open it.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                    getBaseActivity().switchContent(CalendarFragment.newInstance(mParticipant.getId(), "meeting"));
                }

                // Get again the participant from database to recover the agenda retrieved info
                mParticipant = Person.retrieveData(mParticipant.getId());
                hasAlreadyReceivedData = true;
                // Check the social networks again
                setSocialNetworks();
            } else {
                // Something has went wrong retrieving the agenda info, so we disable the button and we show the msg
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // hasAlreadyReceivedData is left unchanged. Only the click action changes, so a
                // button hidden by a flag stays hidden.
                disableMeetingButton();
            }
        }
    };

    /**
     * The button stays clickable, but its label fades to half opacity and a tap only shows a short
     * connection-error toast.
     */
    private void disableMeetingButton() {
        // Disable the button to show the available agenda due to connection problem
        mButtonMeetingLabel.setAlpha(0.5f);
        mButtonMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.login_error_bad_connection_text), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void disableMessageButton() {
        // Disable the message button due to connection problem
        mButtonMessageLabel.setAlpha(0.5f);
        mButtonMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.login_error_bad_connection_text), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        // An indeterminate dialog. It is kept in mDialog so mAgendaReceiver can find, dismiss and
        // clear it.
        this.mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.agenda_compare_loading), true);
        this.mDialog.show();
    }

    /**
     * Gives the screen name built in onCreate from the type and the person's name.
     */
    @Override
    protected String getPageName() {
        return this.mScreenName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in configureReceiver, using the same
        // LocalBroadcastManager instance, so no later broadcast reaches a destroyed fragment.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mAgendaReceiver);
    }
}
