/*
 * Refreshes one participant's busy slots from their mails. On success it wipes that person's
 * mail-derived agenda rows for the event, then writes one "agenda busy" row for each mail with
 * status 1. Every outcome broadcasts "participant_agenda_finish_<personId>" with a success flag,
 * and the person id in the action lets a receiver listen for a single participant. A 404 counts as
 * success, yet nothing is deleted or written, so any earlier rows stay in place.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantScheduleCallback implements Callback<RequestJson<RawMail>> {

    private RequestParams mParams;
    private long mPersonId;

    public ParticipantScheduleCallback(RequestParams params, long personId) {
        mPersonId = personId;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {

        // A 404 is reported as success, so receivers treat it as no schedule rather than an error;
        // other HTTP errors, and failures with no response at all, report false.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
            sendFinishedStatus(true);
        } else {
            sendFinishedStatus(false);
        }
    }

    @Override
    public void success(RequestJson<RawMail> mailJson, Response responseRaw) {

        // Deleting before inserting makes the stored agenda match this reply. A mail that is no
        // longer returned, or no longer has status 1, loses its row, and a null or empty content
        // list leaves the person with no mail rows.
        deleteAllMailData();

        if (mailJson.content != null && mailJson.content.size() > 0) {

            for (RawMail mail : mailJson.content) {

                // only mails with status 1 block the participant's agenda
                if (mail.getStatus() == 1) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("event_slug",
                            mParams.eventSlug);
                    contentValues.put("startdate",
                            mail.getStartTime());
                    contentValues.put("enddate",
                            mail.getEndTime());
                    // recorddate is in seconds (milliseconds / 1000).
                    contentValues.put("recorddate",
                            Calendar.getInstance().getTimeInMillis() / 1000);
                    contentValues.put("name",
                            ResourceManager.getString(R.string.agenda_busy));
                    contentValues.put("object_type_id",
                            "mail");
                    // The _id is the mail's id: one row per busy mail (the current time in
                    // milliseconds made two mails written in the same ms replace each other).
                    contentValues.put("_id",
                            mail.getId());
                    contentValues.put("person_id",
                            mPersonId);

                    // CONFLICT_REPLACE overwrites a row whose _id is already in the table instead
                    // of failing the insert.
                    AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(
                            "participant_agenda",
                            null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }

        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {

        Intent localIntent = new Intent("participant_agenda_finish_" + mPersonId);

        localIntent.putExtra("participant_callback", success);

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    private void deleteAllMailData() {

        // Only rows of object type "mail" for this person and event are removed; agenda rows of
        // other types are left alone.
        AppgradeDatabase.mSqliteDatabase.delete("participant_agenda",
                "person_id = ? AND object_type_id =? AND event_slug = ?",
                new String[]{String.valueOf(mPersonId), "mail", mParams.eventSlug});
    }
}
