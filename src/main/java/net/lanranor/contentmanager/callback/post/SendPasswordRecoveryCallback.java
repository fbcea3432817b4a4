/*
 * Callback of the password-recovery request that only reports the outcome as a local broadcast; it
 * reads nothing from the answer and writes nothing.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormRecoveryPasswordFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Broadcasts SEND_RECOVERY, with the boolean "success", whichever way the request ends.
 */
public class SendPasswordRecoveryCallback implements Callback<Response> {

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(Response ignored, Response response) {
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        // The action is the recovery form's constant, which a receiver must match to hear the
        // result.
        Intent localIntent = new Intent(FormRecoveryPasswordFragment.SEND_RECOVERY);
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
