/*
 * Completes sending a message, meeting or appointment. On success it builds a mail row from the
 * posted body, the server's id and the current time, writes it with replace-on-conflict, then
 * sends the status broadcast and "MESSAGE_UPDATE_DONE". On failure only the false status goes out
 * and nothing is written.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores a sent message, meeting or appointment under the id the server gave it (already read by
 * its sender), then broadcasts BROADCAST_MAIL_SEND with the boolean "success" and, on success,
 * "MESSAGE_UPDATE_DONE" so the mail lists reload.
 */
public class CreateMailCallback implements Callback<List<Long>> {

    /**
     * Receivers read the boolean extra "success".
     */
    public static final String BROADCAST_MAIL_SEND = "MAIL_SEND_DONE";

    private RequestParams mParams;
    private CreateMail mMail;

    public CreateMailCallback(RequestParams params, CreateMail mail) {
        mParams = params;
        // The posted body is kept so the local row mirrors what was sent.
        mMail = mail;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // One timestamp in seconds is used for both createddate and readdate, so the two fields
        // are exactly equal. For example, 1,700,000,000,999 ms gives 1,700,000,000 for both.
        long now = System.currentTimeMillis() / 1000;

        ContentValues contentValues = new ContentValues();
        // The first id in the server's answer becomes the local _id.
        contentValues.put("_id", response.get(0));
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("type", mMail.type);
        contentValues.put("name", mMail.name);
        contentValues.put("info", mMail.info);
        contentValues.put("createddate", now);
        // Start and end dates are copied from the body as given, for meetings and appointments.
        contentValues.put("startdate", mMail.startdate);
        contentValues.put("enddate", mMail.enddate);
        contentValues.put("local", mMail.local);
        contentValues.put("from_person", mMail.from_person);
        contentValues.put("to_person", mMail.to_person);
        contentValues.put("status", mMail.status);
        // Parent is copied unchanged.
        contentValues.put("parent", mMail.parent);
        contentValues.put("readdate", now);
        // An existing mail row with the same id is replaced rather than duplicated.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("mail", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);

        // The status broadcast goes before "MESSAGE_UPDATE_DONE", which is sent only on success.
        sendFinishedStatus(true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("MESSAGE_UPDATE_DONE"));
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(BROADCAST_MAIL_SEND);
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
