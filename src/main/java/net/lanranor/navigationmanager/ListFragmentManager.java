/*
 * Maps a navigation mode string and a request type to the Fragment for a list-style screen. open
 * switches on the mode, and request_type is passed on to the screens that need it. Some modes are
 * gated before their screen is built: User.isAccredited for mail, participants and agenda;
 * User.isLoggedIn for login; and Reachability.isConnected for photo and social. A gated mode that
 * fails its check gets a FormLoginFragment with title and description arguments from setLoginArgs,
 * or a TryConnectionFragment that carries the mode and request type. A mode that matches no case
 * gets an UnknownEntityFragment instead of null.
 */
package net.lanranor.navigationmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.feedback.FeedbackFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.note.NoteFragment;
import net.lanranor.appgrade.obsolete.checkin.CheckinFragment;
import net.lanranor.appgrade.obsolete.home.HomeFragment;
import net.lanranor.appgrade.obsolete.parkinglot.ParkingLotFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoSetsFragment;
import net.lanranor.appgrade.obsolete.social.SocialFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.model.User;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

/**
 * Description: Manages the list fragments
 */

public class ListFragmentManager {
    /**
     * Mode keys compared in open. Some cases use these constants and others use string literals,
     * so a caller's mode string must match either form exactly, including case. MODE_HOME is also
     * compared against request_type in the "home" branch.
     */
    public static final String MODE_HOME = "home";
    public static final String MODE_FAVORITE = "favorite";
    public static final String MODE_FEEDBACK = "feedback";
    public static final String MODE_CALENDAR = "calendar";
    public static final String MODE_LOGIN = "login";
    public static final String MODE_ABOUT_APP = "about_app";
    public static final String MODE_SOCIAL = "social";
    public static final String MODE_PHOTO = "photo";
    public static final String MODE_PARKING_LOT = "parking_lot";
    public static final String MODE_CHECKIN = "checkin";

    /**
     * mode must not be null, because a switch on a null String throws NullPointerException.
     * request_type is dereferenced in the "home" and "person" branches, so it must not be null
     * there either. Several branches ignore it.
     */
    public static Fragment open(String mode, String request_type) {
        Fragment fragment;

        switch (mode) {
            case "mail":
                fragment = showMail();
                break;
            case "entry":
                fragment = EntryFragment.newInstance(request_type);
                break;
            case "company":
                fragment = CompanyFragment.newInstance(request_type);
                break;
            case "person":
                fragment = showPerson(request_type);
                break;
            case "subevent":
                fragment = SubeventFragment.newInstance(request_type);
                break;
            case "product":
                fragment = ProductFragment.newInstance(request_type);
                break;
            case "ongoing":
                fragment = OnGoingFragment.newInstance(request_type);
                break;
            case "webview":
                fragment = WebviewListFragment.newInstance(request_type);
                break;
            case "home":
                // The "home" mode serves two screens. It gives HomeFragment only when request_type
                // is also "home". Any other request type, such as "x", goes to
                // EntryFragment.newInstance("x").
                if (request_type.equals(MODE_HOME)) {
                    fragment = new HomeFragment();

                } else {
                    fragment = EntryFragment.newInstance(request_type);
                }

                break;
            case "floorplan":
                // No place list is given here, so the floorplan opens without a specific place.
                fragment = FloorplanManager.showFloorplan(null);
                break;
            case "note":
                fragment = new NoteFragment();
                break;
            case MODE_FAVORITE:
                fragment = new FavoriteFragment();
                break;
            case "question":
                fragment = new SessionListFragment();
                break;
            case MODE_FEEDBACK:
                fragment = FeedbackFragment.newInstance(request_type);
                break;
            case  MODE_PHOTO:
                // Photo and social pass their own mode and request_type along so that the offline
                // fallback fragment keeps the destination that was asked for.
                fragment = showFlickr(mode, request_type);
                break;
            case MODE_SOCIAL:
                fragment = showSocial(mode, request_type);
                break;
            case  MODE_PARKING_LOT:
                fragment = new ParkingLotFragment();
                break;
            case MODE_CHECKIN:
                fragment = new CheckinFragment();
                break;
            case MODE_ABOUT_APP:
                fragment = showAboutApp();
                break;
            // The login mode chooses by login state, not accreditation. A logged-in user sees the
            // profile and anyone else sees the login form.
            case MODE_LOGIN:
                if (User.isLoggedIn()) {
                    fragment = new ProfileFragment();
                } else {
                    fragment = new FormLoginFragment();
                }
                break;
            case MODE_CALENDAR:
                fragment = showAgenda();
                break;

            // An unrecognised mode still produces a fragment, so callers get a screen rather than
            // null.
            default:
                fragment = new UnknownEntityFragment();
                break;
        }
        return fragment;
    }


    private static Fragment showAboutApp() {
        // Builds a web view from local string resources with source type "file". The two false
        // flags are passed through unchanged.
        return WebViewFragment.newInstance(ResourceManager.getString(R.string.html_lanranor),
                ResourceManager.getString(R.string.about_app),
                false, false, "file", "Info About lanraNor");
    }

    private static Fragment showSocial(String mode, String request_type) {
        Fragment fragment;

        // Connectivity is read only once, when the fragment is created. A connection lost or
        // regained later does not change the choice made here.
        if (Reachability.isConnected()) {
            fragment = new SocialFragment();
        } else {
            fragment = TryConnectionFragment.newInstance(ResourceManager.getString(R.string.social), mode, request_type);
        }

        return fragment;
    }

    private static Fragment showFlickr(String mode, String request_type) {

        Fragment  fragment;
        if(Reachability.isConnected()) {
            fragment = new PhotoSetsFragment();
        } else {
            fragment = TryConnectionFragment.newInstance(ResourceManager.getString(R.string.photo), mode, request_type);
        }

        return fragment;
    }

    private static Fragment showPerson(String request_type) {
        Fragment fragment;

        // Only the exact, case-sensitive request type "participant" is gated. Every other person
        // request type goes straight to PersonFragment.
        if (request_type.equals("participant")) {
            fragment = showParticipant(request_type);

        } else {
            fragment = PersonFragment.newInstance(request_type);

        }

        return fragment;
    }

    private static Fragment showParticipant(String request_type) {
        Fragment  fragment;

        // Participant access is gated by User.isAccredited, not by the isLoggedIn check used in
        // the login mode. If the check passes, the same PersonFragment is built with the
        // "participant" request type.
        if (User.isAccredited()) {
            fragment = PersonFragment.newInstance(request_type);

        } else {
            // The login form receives a title and description specific to this screen, so the user
            // sees which feature needs login.
            Bundle bundle = setLoginArgs(ResourceManager.getString(R.string.participant_access_title),
                    ResourceManager.getString(R.string.participant_access_description));
            fragment = new FormLoginFragment();
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    private static Fragment showMail() {
        Fragment fragment;

        // Mail uses the same accreditation gate as participants, with its own title and
        // description strings on the fallback login form.
        if (User.isAccredited()) {
            fragment = new MailFragment();

        } else {
            Bundle bundle = setLoginArgs(ResourceManager.getString(R.string.mail_access_title),
                    ResourceManager.getString(R.string.mail_access_description));
            fragment = new FormLoginFragment();
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    private static Fragment showAgenda() {
        Fragment fragment;

        // The calendar follows the same pattern, with the agenda strings on the fallback login
        // form.
        if (User.isAccredited()) {
            fragment = new CalendarFragment();

        } else {
            Bundle bundle = setLoginArgs(ResourceManager.getString(R.string.agenda_title),
                    ResourceManager.getString(R.string.agenda_description));
            fragment = new FormLoginFragment();
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Packs the title and description under the keys "screenTitle" and "description". These keys
     * are the only link between the strings and the form they are attached to, so renaming one
     * here means renaming it wherever the arguments are read.
     */
    private static Bundle setLoginArgs(String screen_title, String description) {
        Bundle bundle = new Bundle();
        bundle.putString("screenTitle", screen_title);
        bundle.putString("description", description);

        return bundle;
    }
}
