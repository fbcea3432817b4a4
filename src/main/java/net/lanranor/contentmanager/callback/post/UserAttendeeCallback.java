/*
 * Completes a user account create or edit against the server. The isCreating flag set at
 * construction sends every outcome to either the login or the edit-login handlers of the login
 * manager. A non-null reply is saved to the event's preferences and to the crash reporter, and if
 * it includes a person, that person is stored, registered for notifications and kept as the
 * participant id. The matching finish method runs only after the save.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.ralf.RalfLoginManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {

    private RequestParams mParams;
    private RalfLoginManager mLoginManager;
    private boolean mIsCreating;

    public UserAttendeeCallback(RequestParams params, RalfLoginManager loginManager, boolean isCreating) {
        mParams = params;
        mLoginManager = loginManager;
        mIsCreating = isCreating;
    }

    @Override
    public void failure(RetrofitError error) {

        if (mIsCreating) {
            mLoginManager.loginFailure(error);
        } else {
            mLoginManager.editLoginFailure(error);
        }
    }

    @Override
    public void success(UserResponse userResponse, Response response) {

        // A successful call with a null body goes to the show-error handlers, not to the failure
        // handlers.
        if (userResponse != null) {
            save(userResponse);
        } else {

            if (mIsCreating) {
                mLoginManager.showLoginError();
            } else {
                mLoginManager.showEditLoginError();
            }
        }
    }

    private void save(UserResponse userResponse) {

        // The event slug is the preferences file name, so each event keeps its own login state.
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("userAuthorization", userResponse.pass_hash);
        editor.putString("userId", String.valueOf(userResponse.id));
        // Every save stores user type 0 and marks the user as accredited and logged in.
        editor.putLong("userType", 0);
        editor.putBoolean("userAccredited", true);
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(userResponse.id);

        if (userResponse.person != null) {

            editor.putLong("userParticipantId", userResponse.person.getId());

            RequestJson<RawPerson> personJson = InsertionContentManager.createListItem(userResponse.person);

            InsertionContentManager.managePersons(personJson, mParams.eventSlug);

            NotificationManager.login(mParams.eventSlug, userResponse.person.getId());

            Crashlytics.setUserEmail(userResponse.person.getEmail());
            Crashlytics.setUserName(userResponse.person.getName());
        }

        // commit writes synchronously after the person data is stored, so the saved login can
        // already be read when a finish method is called.
        editor.commit();

        if (mIsCreating) {
            mLoginManager.finishLoginProcess();
        } else {
            mLoginManager.finishEditLoginProcess();
        }
    }
}
