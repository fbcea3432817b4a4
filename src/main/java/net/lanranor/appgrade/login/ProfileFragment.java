/*
 * Shows the signed-in attendee's profile screen: a header with photo, name and participant
 * subtype, the last sync time, counts of appointments and unread mails, and buttons for viewing or
 * editing the profile, opening mail and calendar, syncing and logging out. All view helpers read
 * mProfileView and mPerson, so they only work after onCreateView has inflated the layout and
 * loaded the person. Two local broadcast receivers are registered in onCreate and kept until
 * onDestroy, while the photo receiver lives only between onStart and onStop. A photo tap goes
 * through the image picker to onActivityResult and RequestsManager.uploadImage, and
 * mProfileImageReceiver then reloads the person. A sync picks NovaSyncManager or RalfSyncManager,
 * and a FinishSync callback dismisses the progress dialog and refreshes the sync date and counts.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfSyncManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.novadirectories.NovaSyncManager;
import net.lanranor.util.ColorUtils;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ImagePicker;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class ProfileFragment extends ContentFragment
{
    /**
     * Action name that mProfileImageReceiver is registered for in onStart; it is public, so code
     * outside this class can refer to it.
     */
    public static final String PROFILE_SEND_IMAGE = "PROFILE_SEND_IMAGE";
    /**
     * Request code passed to startActivityForResult by the photo tap and matched again in
     * onActivityResult to recognise the picker's answer.
     */
    private static final int SELECT_IMAGE = 2387;
    /**
     * Read once when the class is initialised, so every press-state and header colour on this
     * screen uses the same value.
     */
    private final static int MAIN_COLOR = AppgradeApplication.mainColor;
    /**
     * Context of the parent view, set in onCreateView and used for the toasts and the sync
     * progress dialog.
     */
    private Context mContext;
    /**
     * The signed-in person's record, loaded in onCreateView and reloaded by the receivers; an id
     * of 0 hides the photo, the view and edit controls and the counts.
     */
    private Person mPerson;
    private AppgradeDatabase mDatabase;
    /**
     * Shared by the photo upload and the sync; whichever dialog was shown last is the one a later
     * dismiss closes.
     */
    private ProgressDialog mProgress;
    private String mScreenName = "Profile";
    /**
     * Kept in a field because the uploadImage Runnable reads it when it runs.
     */
    private Bitmap mImage;
    /**
     * Root of the inflated layout; every helper looks its views up here.
     */
    private View mProfileView;

    // =========================================================================
    // FRAGMENT LIFE CYCLE
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        trackPage(mScreenName);
        // These two receivers are registered here and removed only in onDestroy, so they keep
        // updating the screen even while it is stopped.
        configureParticipantReceiver();
        configureMailReceiver();
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login));
        mProfileView = inflater.inflate(R.layout.fragment_profile, container, false);
        mProfileView.findViewById(R.id.header_background).setBackgroundColor(MAIN_COLOR);
        ((TextView) mProfileView.findViewById(R.id.viewMyProfile)).setText(ResourceManager.getString(R.string.view_my_profile));
        ((TextView)mProfileView.findViewById(R.id.calendar_text)).setText(ResourceManager.getTitle(R.string.calendar));
        ((TextView) mProfileView.findViewById(R.id.mail_detail_text)).setText(ResourceManager.getTitle(R.string.mail));
        ((TextView)mProfileView.findViewById(R.id.sync_data_description)).setText(ResourceManager.getString(R.string.profile_sync_your_data));
        mContext = container.getContext();
        // Must be loaded before the helpers below, which all read mPerson.
        mPerson = Person.retrieveMyData();
        showLastSyncDate();
        showMeetingMessagesCount();
        setProfileImage();
        setPersonType();
        setPersonName();
        configViewMyProfileButton();
        configEditMyProfileButton();
        configAgendaMessageButtons();
        configLogoutButton();
        configSyncButton();

        return mProfileView;
    }

    /**
     * On a "participant_finish" broadcast, reloads the person and refreshes only the subtype label
     * and the view-profile button; the name, photo and edit button keep their earlier state.
     */
    private BroadcastReceiver mParticipantReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mPerson = Person.retrieveMyData();
            setPersonType();
            configViewMyProfileButton();
        }
    };

    private void configureParticipantReceiver()
    {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mParticipantReceiver,
                new IntentFilter("participant_finish"));
    }

    /**
     * On a "MESSAGE_REQUEST_DONE" broadcast, recounts the appointments and unread mails.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showMeetingMessagesCount();
        }
    };

    private void configureMailReceiver()
    {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("MESSAGE_REQUEST_DONE"));
    }

    private void setProfileImage()
    {
        // Without accreditation or with an id of 0, the whole accredited block is hidden and the
        // photo gets no click handler.
        if(!User.isAccredited() || mPerson.getId() == 0)
        {
            LinearLayout layoutUserAccredited = (LinearLayout) mProfileView.findViewById(R.id.LayoutUserAccredited);
            layoutUserAccredited.setVisibility(View.GONE);
        }
        else
        {
            final ImageView profileImageView = (ImageView) mProfileView.findViewById(R.id.profileImage);
            profileImageView.setVisibility(View.VISIBLE);

            // The add-picture icon stands in while loading, on failure and for an empty URI, so
            // the image also serves as the prompt to pick a photo; results are cached in memory
            // and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.icon_add_picture)
                    .showImageOnLoading(R.drawable.icon_add_picture)
                    .showImageForEmptyUri(R.drawable.icon_add_picture)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(mPerson.getPhoto(), profileImageView, options);

            profileImageView.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // Tapping the photo opens the picker chooser, and its result returns
                            // to onActivityResult under SELECT_IMAGE.
                            Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                            startActivityForResult(chooseImageIntent, SELECT_IMAGE);
                        }
                    }

            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for any other request code, does nothing beyond the super
        // call.
        if(requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK)
        {
            // The dialog is shown before the upload starts and is dismissed by
            // mProfileImageReceiver.
            mProgress = ProgressDialog.show(getActivity(), null, ResourceManager.getString(R.string.profile_send_image), true);
            mImage = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
            // run() is called directly, so the upload call is made on the thread delivering the
            // result, with no new thread started here.
            uploadImage.run();
        }
    }

    private final Runnable uploadImage = new Runnable()
    {
        @Override
        public void run()
        {
            // Sends the picked bitmap with the type "person" and the signed-in participant id.
            RequestsManager.uploadImage(mImage, "person", User.getParticipantId());
        }
    };

    private BroadcastReceiver mProfileImageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dismisses the upload dialog, then reloads the person so the new photo URL is shown
            // here and in the host activity's menu.
            if(mProgress != null) mProgress.dismiss();
            mPerson = Person.retrieveMyData();
            setProfileImage();
            ((MainActivity)getActivity()).configureMenuPersonInfo();

            // A missing extra counts as success, so only an explicit false shows the error toast;
            // the photo is redrawn in either case.
            boolean success = intent.getBooleanExtra("picture_success", true);

            if(!success)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        net.lanranor.views.Toast.makeText(mContext,
                                ResourceManager.getString(R.string.profile_photo_error),
                                android.widget.Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    private void configAgendaMessageButtons()
    {
        LinearLayout buttonMessage = (LinearLayout)mProfileView.findViewById(R.id.linearLayoutMessage);
        LinearLayout buttonAgenda = (LinearLayout)mProfileView.findViewById(R.id.linearLayoutCompareAgenda);
        // Each button gets its own StateListDrawable, because a drawable tracks its pressed state
        // for one view at a time; the pressed state uses a darker version of the main colour, and
        // the empty state set is the default.
        StateListDrawable stateListDrawable1 = new StateListDrawable();
        stateListDrawable1.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        stateListDrawable1.addState(new int[] {}, new ColorDrawable(MAIN_COLOR));

        StateListDrawable stateListDrawable2 = new StateListDrawable();
        stateListDrawable2.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        stateListDrawable2.addState(new int[] {}, new ColorDrawable(MAIN_COLOR));
        buttonMessage.setBackgroundDrawable(stateListDrawable1);
        buttonAgenda.setBackgroundDrawable(stateListDrawable2);

        // A set flag hides the button; otherwise it is shown and opens the mail screen through
        // NavigationManager.
        if(ResourceManager.getFlag("participant_message_disable")){
            buttonMessage.setVisibility(View.GONE);
        }
        else{
            buttonMessage.setVisibility(View.VISIBLE);
            buttonMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "mail", "mail");
                }
            });
        }
        // Same rule for the calendar button, using its own flag.
        if(ResourceManager.getFlag("participant_meeting_disable")){
            buttonAgenda.setVisibility(View.GONE);
        }
        else{
            buttonAgenda.setVisibility(View.VISIBLE);
            buttonAgenda.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "calendar", "calendar");
                }
            });
        }


    }

    private void configSyncButton()
    {
        Button syncButton = (Button)mProfileView.findViewById(R.id.buttonSyncNova);
        syncButton.setText(ResourceManager.getString(R.string.sync_data_button));
        syncButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Logs the click first, then shows the progress dialog and starts the sync.
                Analytics.sendClickEvent(mScreenName, mScreenName, "SyncData");
                syncDataWithAPI();
            }
        });
    }

    private void configLogoutButton()
    {
        Button logout = (Button)mProfileView.findViewById(R.id.buttonLogout);
        logout.setText(ResourceManager.getString(R.string.logout_button));
        logout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Logs the click; the logout itself only happens if the user confirms the dialog.
                Analytics.sendClickEvent(mScreenName, mScreenName, "Logout");
                logout();
            }
        });
    }

    /**
     * Runs both on create and from mParticipantReceiver, so it rebuilds the icon and background
     * each time and re-checks visibility against the reloaded person.
     */
    private void configViewMyProfileButton()
    {
        LinearLayout layoutViewProfile = (LinearLayout)mProfileView.findViewById(R.id.LayoutViewProfile);
        ImageView imageview = (ImageView) layoutViewProfile.findViewById(R.id.participant_profile_image);
        imageview.setImageDrawable(getResources().getDrawable(ResourceManager.getDetailIcon("participant")));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(MAIN_COLOR));
        layoutViewProfile.setBackgroundDrawable(stateListDrawable);
        // Hidden unless the user is accredited and has a nonzero id; a tap opens the "person"
        // screen for mPerson's id.
        if(!User.isAccredited() || mPerson.getId() == 0)
            layoutViewProfile.setVisibility(View.GONE);
        else
        {
            layoutViewProfile.setVisibility(View.VISIBLE);
            layoutViewProfile.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Analytics.sendClickEvent(mScreenName, mScreenName, "View My Profile");
                    NavigationManager.open(getBaseActivity(), "person", mPerson.getId());
                }
            });
        }
    }

    private void configEditMyProfileButton()
    {
        Button buttonEditProfile = (Button)mProfileView.findViewById(R.id.buttonEdit);
        buttonEditProfile.setText(ResourceManager.getString(R.string.profile_edit));
        // Same visibility rule as the view-profile button; a tap replaces the content with the
        // registration form.
        if (!User.isAccredited() || mPerson.getId() == 0)
            buttonEditProfile.setVisibility(View.GONE);
        else
        {
            buttonEditProfile.setVisibility(View.VISIBLE);
            buttonEditProfile.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Analytics.sendClickEvent(mScreenName, mScreenName, "Edit My Profile");
                    getBaseActivity().switchContent(new FormRegisterFragment());
                }
            });
        }
    }

    private void setPersonName()
    {
        // With an id of 0 the label keeps whatever text the layout gave it.
        if(mPerson.getId() != 0)
        {
            String name = mPerson.getName();
            // With the external API the stored first and last names replace the person's name; for
            // example "Ana" and "Reis" give "ANA REIS", while two missing keys give a single
            // space.
            if(ExternalAPI.isExternalAPI()){
                SharedPreferences settings = AppgradeApplication.getContext().
                        getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);

                String firstName = settings.getString("userFirstName", "");
                String lastName = settings.getString("userLastName", "");
                name = firstName + " " + lastName;
            }

            TextView usernameLabel = (TextView) mProfileView.findViewById(R.id.usernameLabel);
            // Uppercased with the device's default locale, so letter casing follows its rules.
            usernameLabel.setText(name.toUpperCase(Locale.getDefault()));
        }
    }

    private void setPersonType()
    {
        // The subtype tag is shown only for the premium and delegate values; any other value hides
        // it.
        TextView personTypeTextView = (TextView) mProfileView.findViewById(R.id.personType);
        View personTypeView = mProfileView.findViewById(R.id.personTypeView);

        // 2 = delegate, 4 = premium
        switch (mPerson.getPremium())
        {
            case Person.PARTICIPANT_SUBTYPE_PREMIUM:
                personTypeView.setVisibility(View.VISIBLE);
                personTypeTextView.setText(ResourceManager.getString(R.string.participant_subtype_premium));
                break;
            case Person.PARTICIPANT_SUBTYPE_DELEGATE:
                personTypeView.setVisibility(View.VISIBLE);
                personTypeTextView.setText(ResourceManager.getString(R.string.participant_subtype_delegate));
                break;
            default:
                personTypeView.setVisibility(View.GONE);
                break;
        }
    }

    private void showLastSyncDate()
    {
        TextView lastUpdateTextView = (TextView)mProfileView.findViewById(R.id.textViewLastUpdate);
        // Treated as epoch milliseconds; 0 means no sync has been recorded.
        long lastUpdate = User.getLastSyncDate();
        String syncText;

        if(lastUpdate == 0)
            syncText = ResourceManager.getString(R.string.profile_never_updated);
        else
        {
            // The pattern comes from string resources, so the date layout follows the app's
            // translations.
            SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault());
            Date date = new Date(lastUpdate);
            String dateString = dayFormatter.format(date);

            syncText = ResourceManager.getString(R.string.profile_last_update) + " " + dateString;
        }

        lastUpdateTextView.setText(syncText);
    }

    private void showMeetingMessagesCount()
    {
        // For unaccredited users or an id of 0 the count texts are left untouched.
        if(!User.isAccredited() || mPerson.getId() == 0)
        {
            return;
        }

        TextView textAgenda = (TextView)mProfileView.findViewById(R.id.textAgenda);
        TextView textUnread = (TextView)mProfileView.findViewById(R.id.textUnread);
        String quantity;

        // Counts appointments with this person, passing the current time in milliseconds as the
        // reference point.
        int quantityAppointments = mDatabase.countMeetingAppointmentWithPerson(mPerson.getId(), Calendar.getInstance().getTimeInMillis());
        // Only a count of exactly 1 uses the singular string; 0 and every other count use the
        // plural.
        if(quantityAppointments == 1) quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_singular), quantityAppointments);
        else quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_plural), quantityAppointments);
        textAgenda.setText(quantity);

        // Same singular/plural rule for unread mails.
        int quantityMails = mDatabase.countUnreadMailsWithPerson(mPerson.getId());
        if(quantityMails == 1) quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_singular), quantityMails);
        else quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_plural), quantityMails);
        textUnread.setText(quantity);
    }

    private void logout()
    {
        // Nothing happens until the user confirms; the negative button just closes the dialog.
        new AlertDialog.Builder(getActivity())
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(ResourceManager.getString(R.string.logout_confirm_title))
            .setMessage(ResourceManager.getString(R.string.logout_confirm))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which)
                {
                    // The session is cleared before any navigation, so the screens opened below
                    // see the user as logged out.
                    User.logout();

                    // When the current event is a sub-event, a restricted one (flag 1) switches
                    // the host to that sub-event's slug, and any other value returns to the login
                    // form.
                    if(!AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug())) {
                        Subevent subevent = Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug());

                        if(subevent.getRestricted() == 1){
                            Subevent.changeEvent((MainActivity)getActivity(), subevent.getEventSlug());
                        }
                        else
                            backToFormLogin();
                    } else {
                        // For the app's own event, the "event_restricted" flag closes the main
                        // activity and starts LoginActivity; otherwise the login form is shown in
                        // place.
                        if (ResourceManager.getFlag("event_restricted")) {
                            getActivity().finish();
                            startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                        } else {
                            backToFormLogin();
                        }
                    }
                }

                private void backToFormLogin(){
                    // Pops the top back-stack entry, shows the login form and sends
                    // "login_broadcast" so local receivers elsewhere can react to the logout.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getBaseActivity().switchContent(new FormLoginFragment());

                    Intent localIntent = new Intent("login_broadcast");
                    LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
                }
            })
            .setNegativeButton(android.R.string.no, null).show();
    }

    private void syncDataWithAPI()
    {
        // The dialog stays up until a FinishSync callback dismisses it.
        mProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.sync_loading), true);
        // The external API setting chooses the sync backend, the same setting that decides where
        // setPersonName reads the name.
        if (ExternalAPI.isExternalAPI()) {
            syncWithNovaDirectories();
        } else {
            syncWithRalf();
        }
    }

    private void syncWithNovaDirectories() {
        NovaSyncManager syncManager = new NovaSyncManager();
        // Starts a full sync and registers a FinishSync to report its result.
        syncManager.syncAllData();
        syncManager.setFinishSyncListener(new FinishSync());
    }

    private void syncWithRalf() {
        RalfSyncManager syncManager = new RalfSyncManager();
        // Starts a sync after getting authorization and registers a FinishSync to report its
        // result.
        syncManager.syncAllDataAfterGetAuthorization();
        syncManager.setFinishSyncListener(new FinishSync());
    }

    /**
     * A public inner class, so each instance holds this fragment and can reach its dialog, context
     * and views from the sync manager's callback.
     */
    public class FinishSync
    {
        public void updateTextView(boolean success)
        {
            // Dismissed on the calling thread before the UI work is posted.
            if(mProgress != null) mProgress.dismiss();
            String message = success ? ResourceManager.getString(R.string.sync_data_sucess) : ResourceManager.getString(R.string.sync_data_failure);

            // Posted to the UI thread so the toast and view refreshes run there, whichever thread
            // the sync manager calls back on, and even when this screen has left its activity. Both
            // texts are refreshed whether the sync succeeded or failed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    net.lanranor.views.Toast.makeText(mContext, message, android.widget.Toast.LENGTH_SHORT).show();
                    showLastSyncDate();
                    showMeetingMessagesCount();
                }
            });
        }
    }

    // =========================================================================
    // LIFE CYCLE
    // =========================================================================

    @Override
    public void onStart()
    {
        // Registered here and removed in onStop, so upload results that arrive while the screen is
        // stopped are not handled by it.
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mProfileImageReceiver, new IntentFilter(PROFILE_SEND_IMAGE));
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProfileImageReceiver);
    }

    @Override
    public void onDestroy()
    {
        // receivers registered in onCreate
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mParticipantReceiver);
        // Unregistering uses getActivity(), so it relies on the fragment still being attached when
        // onDestroy runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
