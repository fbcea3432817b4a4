package net.lanranor.navigationmanager;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Description: Manager to handle which detail fragment to display depending on the data type
 */

public class DetailFragmentManager {

    /**
     * Open the appropriate fragment given a specific data mode type
     */
    public static Fragment open(final BaseActivity baseActivity, final String mode, long id) {
        // Returns null for any mode not listed below, and when a helper below declines to open a
        // screen. A null mode throws, because switching on a null String throws
        // NullPointerException.
        Fragment fragment = null;

        switch (mode) {
            case "entry":
                fragment = showEntryDetail(baseActivity, id);
                break;
            case "company":
                fragment = showCompanyDetail(baseActivity, id);
                break;
            case "person":
                fragment = showPersonDetail(baseActivity, id);
                break;
            case "product":
                fragment = showProductDetail(baseActivity, id);
                break;
            case "place":
                fragment = showFloorplanWithPlace(id);
                break;
            case "ongoing":
                fragment = showOnGoingDetail(baseActivity, id);
                break;
            case "subevent":
                fragment = showSubeventDetail(baseActivity, id);
                break;
            // The key is the literal "question:ongoing", colon included.
            case "question:ongoing":
                fragment = showQuestionOnGoing(id);
                break;

        }

        return fragment;
    }


    /**
     * An id of 0 returns null without any message. An id missing from the local database shows the
     * sync hint and also returns null.
     */
    private static Fragment showCompanyDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if company data is locally available
            // If available then show company detail fragment
            // Else inform the user to sync data in settings
            Cursor cursorCompany = AppgradeDatabase.getInstance().retrieveCompanyById(id);
            int count = cursorCompany.getCount();
            cursorCompany.close();
            if (count > 0) return CompanyDetailFragment.newInstance(id);
            else showSyncingDataMessage(baseActivity);
        }

        return null;
    }


    /**
     * Opened without the id-0 check or local-data lookup the other detail screens use.
     */
    private static Fragment showQuestionOnGoing(long id) {
        return QuestionOnGoingFragment.newInstance(id);

    }

    private static Fragment showEntryDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if entry data is locally available
            // If available then show entry detail fragment
            // Else inform the user to sync data in settings
            Cursor  cursorEntry = AppgradeDatabase.getInstance().retrieveInteractionEntityById("entry", id);
            int count = cursorEntry.getCount();
            cursorEntry.close();
            if (count > 0) return EntryDetailFragment.newInstance(id);
            else showSyncingDataMessage(baseActivity);
        }

        return null;
    }

    private static Fragment showProductDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if product data is locally available
            // If available then show product detail fragment
            // Else inform the user to sync data in settings
            Cursor cursorProduct = AppgradeDatabase.getInstance().retrieveProductById(id);
            int count = cursorProduct.getCount();
            cursorProduct.close();
            if (count > 0) return ProductDetailFragment.newInstance(id);
            else showSyncingDataMessage(baseActivity);
        }

        return null;
    }

    private static Fragment showOnGoingDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if on going data is locally available
            // If available then show on going detail fragment
            // Else inform the user to sync data in settings
            Cursor cursorOnGoing = AppgradeDatabase.getInstance().retrieveOnGoingById(id);
            int count = cursorOnGoing.getCount();
            cursorOnGoing.close();
            if (count > 0) return OnGoingDetailFragment.newInstance(id);
            else showSyncingDataMessage(baseActivity);
        }

        return null;
    }

    /**
     * Shows a plain person screen to anyone. A participant is shown only to a logged-in user;
     * otherwise a login dialog opens. In every case except the two fragment returns, the result is
     * null.
     */
    private static Fragment showPersonDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if person data is locally available
            // If available and person type is not participant then show person detail fragment
            // If it is a participant and the user is logged in then show participant detail fragment
            // Else if it is a participant then ask the user to log in
            // Else inform the user to sync data in settings
            Cursor cursorPerson = AppgradeDatabase.getInstance().retrievePersonById(id);

            if (cursorPerson.getCount() > 0) {
                // The cursor starts before the first row, so it has to be moved before a column
                // can be read.
                cursorPerson.moveToFirst();

                String type = cursorPerson.getString(cursorPerson.getColumnIndex("type"));
                cursorPerson.close();
                // The row's "type" must be non-null here, because equals is called on it.
                if (!type.equals("participant")) return PersonDetailFragment.newInstance(id);
                else {
                    if (User.isLoggedIn()){
                       return ParticipantDetailFragment.newInstance(id);

                    } else showLoginDialog(baseActivity);
                }
            }
            else {
                cursorPerson.close();
                showSyncingDataMessage(baseActivity);
            }
        }

        return null;
    }

    private static Fragment showSubeventDetail(BaseActivity baseActivity, long id) {
        if (id != 0) {
            // Check if subevent data is locally available
            // If available and first row does exist then show subevent detail fragment
            // Else inform the user to sync data in settings
            Cursor cursor = AppgradeDatabase.getInstance().retrieveSubeventById(id);

            // moveToFirst returns false on an empty cursor, which has the same effect as the
            // getCount check used in the other helpers.
            boolean found = cursor.moveToFirst();
            cursor.close();
            if (found) return SubeventDetailFragment.newInstance(id);
            else showSyncingDataMessage(baseActivity);
        }

        return null;
    }

    /**
     * Wraps the id in a one-element list holding a Place that has only its id set. Unlike the
     * list-mode floorplan, which passes null, this always names one place.
     */
    private static Fragment showFloorplanWithPlace(long id) {
        ArrayList<Place> list = new ArrayList<>();
        Place place  = new Place();
        place.setId(id);
        list.add(place);
        return FloorplanManager.showFloorplan(list);
    }

    /**
     * Creates login required dialog message
     */
    private static void showLoginDialog(final BaseActivity baseActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        // Because the dialog is not cancelable, back or an outside touch does not dismiss it. Only
        // the two buttons close it.
        builder.setMessage(ResourceManager.getString(R.string.login_required))
                .setCancelable(false)
                .setPositiveButton(ResourceManager.getString(R.string.login_message_title),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //load login form fragment
                                baseActivity.switchContent(new FormLoginFragment());
                            }
                        })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void showSyncingDataMessage(BaseActivity baseActivity) {
        Toast.makeText(baseActivity, ResourceManager.getString(R.string.ralf_sync_data), android.widget.Toast.LENGTH_SHORT).show();

    }
}
