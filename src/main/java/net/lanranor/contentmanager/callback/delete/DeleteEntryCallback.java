/*
 * Finishes a bulk entry deletion once the server accepts it. For each id given at construction,
 * the entry row and its bookmarks in the request's event are removed, then two local broadcasts
 * follow: the delete status and a timeline reload. A failure sends only the false status and
 * leaves the database as it was.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.InteractionFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the deleted entries and their bookmarks locally, then broadcasts INTERACTION_DELETE
 * with the boolean "status" and, on success, "update_entry".
 */
public class DeleteEntryCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private List<Long> mIds;

    public DeleteEntryCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mIds = ids;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // Loops over the ids passed in, not the server's returned list, so an empty list deletes
        // nothing but still reports success.
        for (Long id : mIds) {
            AppgradeDatabase.mSqliteDatabase.delete("entry", "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), mParams.eventSlug});
            // Bookmarks point at the entry by mode "entry" and the id as text in link. For id 42
            // that is mode "entry", link "42".
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "mode = ? AND link = ? AND event_slug = ?",
                    new String[]{"entry", String.valueOf(id), mParams.eventSlug});
        }
        // The status goes out before "update_entry", so the caller hears the outcome before the
        // list reloads.
        sendFinishedStatus(true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("update_entry"));
    }

    private void sendFinishedStatus(boolean status) {
        Intent localIntent = new Intent(InteractionFragment.INTERACTION_DELETE);
        localIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
