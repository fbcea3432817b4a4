/*
 * Callback of a meeting reply. On success it copies the answer's status onto the local mail row of
 * the meeting and sends two broadcasts; on failure it sends only the reply broadcast, with success
 * false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the answer's status on the meeting (the response's parent), then broadcasts
 * BROADCAST_MEETING_REPLY with the boolean "success" and, on success, "MESSAGE_UPDATE_DONE".
 */
public class ReplyMeetingCallback implements Callback<List<Long>> {

    /**
     * This is the action of the reply broadcast; a local receiver must filter on this exact string
     * to get it.
     */
    public static final String BROADCAST_MEETING_REPLY = "MEETING_REPLY_DONE";

    private RequestParams mParams;
    private MeetingResponse mMeetingResponse;

    public ReplyMeetingCallback(RequestParams params, MeetingResponse meetingResponse) {
        mParams = params;
        mMeetingResponse = meetingResponse;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", mMeetingResponse.status);
        // parent is the meeting's mail _id, so the existing meeting row gets the new status; no
        // row is inserted for the reply itself.
        AppgradeDatabase.mSqliteDatabase.update("mail", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mMeetingResponse.parent), mParams.eventSlug});

        sendFinishedStatus(true);
        // This extra-less broadcast goes out after the table write, so anyone re-reading mail on
        // it sees the new status.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("MESSAGE_UPDATE_DONE"));
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(BROADCAST_MEETING_REPLY);
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
