/*
 * Handles the server's answer to deleting one appointment. On success, the local copy goes first
 * and the status broadcast follows, so a receiver that reloads on it no longer finds the row. On
 * failure, nothing local changes.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the appointment's mail row once the server deleted it, then broadcasts
 * DELETE_APPOINTMENT_BROADCAST with the boolean DELETE_APPOINTMENT_STATUS.
 */
public class DeleteAppointmentCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private long mAppointmentId;

    public DeleteAppointmentCallback(RequestParams params, long appointmentId) {
        // The event slug is kept so the local delete touches only this event's copy.
        mParams = params;
        mAppointmentId = appointmentId;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // Both id and event slug must match, so a row with the same id under another event
        // survives. The id list the server returns is not read.
        AppgradeDatabase.mSqliteDatabase.delete("mail", "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mAppointmentId), mParams.eventSlug});
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean status) {
        // The action and extra key come from MailDetailFragment, which is where the result is
        // expected to be heard.
        Intent localIntent = new Intent(MailDetailFragment.DELETE_APPOINTMENT_BROADCAST);
        localIntent.putExtra(MailDetailFragment.DELETE_APPOINTMENT_STATUS, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
