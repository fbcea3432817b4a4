package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Reads the user's mails (RequestsManager.getMails), then broadcasts "MESSAGE_UPDATE_DONE" with
 * the boolean "success" of "MESSAGE_REQUEST_DONE", and stops. A start while a read runs joins it.
 */
public class UpdateMailManager extends Service {

    public static final String BROADCAST_MESSAGE_UPDATE_DONE = "MESSAGE_UPDATE_DONE";

    private boolean mRunning;

    private final BroadcastReceiver mMailDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(UpdateMailManager.this).unregisterReceiver(mMailDoneReceiver);
            mRunning = false;

            Intent localIntent = new Intent(BROADCAST_MESSAGE_UPDATE_DONE);
            localIntent.putExtra("success", intent.getBooleanExtra("success", false));
            LocalBroadcastManager.getInstance(UpdateMailManager.this).sendBroadcast(localIntent);
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mRunning) {
            mRunning = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(mMailDoneReceiver,
                    new IntentFilter("MESSAGE_REQUEST_DONE"));
            // Without a user no request goes out, and getMails reports that at once.
            RequestsManager.getMails();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRunning) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMailDoneReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
