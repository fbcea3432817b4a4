/*
 * Coordinates one content sync as a started service. onStartCommand registers a receiver for
 * per-type request results, arms a timeout, starts ContentManager.update() and keeps its return
 * value as the number of answers to wait for. The receiver records each distinct finished type for
 * this event. finishUpdate is reached either when enough types have answered or when the timeout
 * fires. It removes the timeout and receiver, saves the sync date only on success, broadcasts the
 * result and stops the service.
 */
package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.model.User;

/**
 * Runs a full content sync of the current event (ContentManager.update), waits until every
 * content type has answered, or until TIMEOUT_MILLIS, then broadcasts "UPDATE_DONE" with the
 * boolean "success" and stops. A start while a sync runs joins that sync.
 */
public class EventContentManager extends Service {

    public static final String BROADCAST_UPDATE_DONE = "UPDATE_DONE";

    private static final long TIMEOUT_MILLIS = 5 * 60 * 1000;

    /**
     * The content types ContentManager.update() requests; other list requests (bookmarks, notes)
     * that end while it runs are not counted.
     */
    private static final List<String> CONTENT_TYPES = Arrays.asList("config", "menu", "company",
            "ongoing", "webview", "person", "participant", "entry", "product", "place", "category",
            "advertisement", "subevent", "hyperlink", "question");

    /**
     * Created on the thread that builds the service, so mTimeout runs on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * A set, so a type that answers twice still counts once toward mRequestsCount.
     */
    private final Set<String> mFinishedTypes = new HashSet<>();
    private String mEventSlug;
    /**
     * Set from ContentManager.update()'s return value. If no counted answer ever arrives, only the
     * timeout ends the run, and it reports failure.
     */
    private int mRequestsCount;
    private boolean mSuccess;
    private boolean mRunning;

    private final BroadcastReceiver mRequestDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // Answers for another event, or for types outside CONTENT_TYPES, are ignored.
            if (!mEventSlug.equals(intent.getStringExtra("event_slug")) || !CONTENT_TYPES.contains(type)) {
                return;
            }
            mFinishedTypes.add(type);
            // One failed type marks the whole sync as failed, but the service keeps waiting for
            // the remaining types.
            if (!intent.getBooleanExtra("success", false)) {
                mSuccess = false;
            }
            // With 15 expected requests, the 15th distinct type to answer ends the run.
            if (mFinishedTypes.size() >= mRequestsCount) {
                finishUpdate();
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mSuccess = false;
            finishUpdate();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mRunning) {
            mRunning = true;
            // State is reset at the start of each run; a start during a running sync skips this
            // block and joins it.
            mSuccess = true;
            mFinishedTypes.clear();
            mEventSlug = AppgradeApplication.getCurrentEventSlug();

            // The receiver and timeout are set up before update() sends requests, so early answers
            // are not missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRequestDoneReceiver,
                    new IntentFilter(GenericCallback.BROADCAST_CONTENT_REQUEST_DONE));
            mHandler.postDelayed(mTimeout, TIMEOUT_MILLIS);

            mRequestsCount = new ContentManager(mEventSlug).update();
        }
        return START_NOT_STICKY;
    }

    private void finishUpdate() {
        // Removing the timeout keeps it from firing a second finish after the count was reached.
        mHandler.removeCallbacks(mTimeout);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestDoneReceiver);
        mRunning = false;

        if (mSuccess) {
            // The sync date is saved only when every counted type succeeded and the timeout did
            // not fire.
            User.saveSyncDate();
        }

        Intent localIntent = new Intent(BROADCAST_UPDATE_DONE);
        localIntent.putExtra("success", mSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed mid-run, the pending timeout and receiver are removed.
        if (mRunning) {
            mHandler.removeCallbacks(mTimeout);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestDoneReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
