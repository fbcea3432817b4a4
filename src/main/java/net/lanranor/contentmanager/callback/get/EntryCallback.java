/*
 * Loads timeline entries page by page through GenericCallback and saves each page under the event
 * slug. When loading ends, successfully or not, it adds an "update_entry" broadcast so open
 * timeline views reload.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryCallback extends GenericCallback<RawEntry> {

    public EntryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The answer to each call comes back to this callback, which lets GenericCallback request
        // the next page.
        mParams.request.responseEntry(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, EntryCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawEntry> json) {
        InsertionContentManager.manageEntry(json, mParams.eventSlug);
    }

    /**
     * Also tells the open list to reload, with "update_entry".
     */
    @Override
    void sendFinishedStatus() {
        // The base broadcast goes first, then "update_entry". Since GenericCallback calls this
        // after the last page and also after the second failure, lists reload even when the sync
        // failed.
        super.sendFinishedStatus();
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("update_entry"));
    }
}
