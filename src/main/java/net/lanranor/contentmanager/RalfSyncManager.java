/*
 * Runs a post-login sync of bookmarks, notes and mail, and reports when the mail request finishes.
 * The constructor registers a local receiver for the "MESSAGE_REQUEST_DONE" broadcast, and
 * syncAllDataAfterGetAuthorization starts the requests. When the broadcast arrives, the receiver
 * unregisters itself and calls finishSyncAllData, which saves the sync date on success and
 * notifies the listener.
 */
package net.lanranor.contentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.model.User;

public class RalfSyncManager {
    private ProfileFragment.FinishSync mFinishSyncListener;

    private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            boolean success = false;
            if (intentExtras != null) {
                // A broadcast without extras counts as a failure.
                success = intentExtras.getBoolean("success");
            }
            // Unregistering here makes the receiver one-shot: a later sync needs a new instance,
            // or its finish broadcast goes unheard.
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).unregisterReceiver(mUpdateMailReceiver);
            finishSyncAllData(success);
        }

    };

    public RalfSyncManager() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .registerReceiver(mUpdateMailReceiver, new IntentFilter("MESSAGE_REQUEST_DONE"));
    }

    public void syncAllDataAfterGetAuthorization() {
        if (User.isLoggedIn()) {
            String eventSlug = AppgradeApplication.getCurrentEventSlug();
            BookmarkManager.init(eventSlug).syncBookmarks();
            NoteManager.init(eventSlug).syncNotes();

            RequestsManager.getMails();
        }
    }

    private void finishSyncAllData(boolean success) {
        if (success)
            User.saveSyncDate();
        if (mFinishSyncListener != null)
            mFinishSyncListener.updateTextView(success);
    }

    public void setFinishSyncListener(ProfileFragment.FinishSync listener) {
        this.mFinishSyncListener = listener;
    }

}
