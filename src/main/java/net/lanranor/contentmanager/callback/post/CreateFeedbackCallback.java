/*
 * Reports the end of a feedback post. Success or failure is sent as one local broadcast, and
 * nothing is stored.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Broadcasts BROADCAST_FEEDBACK_SEND with the boolean "success" when the feedback post ends.
 */
public class CreateFeedbackCallback implements Callback<List<Long>> {

    /**
     * The only extra is the boolean "success".
     */
    public static final String BROADCAST_FEEDBACK_SEND = "FEEDBACK_SEND_DONE";

    @Override
    public void failure(RetrofitError error) {
        // The error itself is not passed on; only false is broadcast.
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // The returned ids are not read.
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(BROADCAST_FEEDBACK_SEND);
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
