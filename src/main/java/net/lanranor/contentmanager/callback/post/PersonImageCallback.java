/*
 * Callback of the profile-photo upload. On success it picks one URL from the returned attachment,
 * writes it to the current user's person row for the event, and reports. On failure it only
 * reports, and both paths send the same action through sendFinishedStatus.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Attachment;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the uploaded profile photo (the thumbnail URL, else the image URL) on the user's person
 * row, then broadcasts PROFILE_SEND_IMAGE with the boolean "picture_success".
 */
public class PersonImageCallback implements Callback<Attachment> {

    private RequestParams mParams;

    public PersonImageCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(Attachment attachment, Response response) {
        // first yields "" for a null or empty list, so isEmpty is what triggers the fallback. With
        // thumbnail [] and image [u], photo becomes u; with both lists missing, an empty string is
        // stored.
        String photo = UploadImageCallback.first(attachment.getThumbnail());
        if (photo.isEmpty()) {
            photo = UploadImageCallback.first(attachment.getImage());
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("photo", photo);
        // The row is found by the id User.getParticipantId returns for this event slug, so only
        // that user's row in this event changes.
        AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(User.getParticipantId(mParams.eventSlug)), mParams.eventSlug});

        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(ProfileFragment.PROFILE_SEND_IMAGE);
        localIntent.putExtra("picture_success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
