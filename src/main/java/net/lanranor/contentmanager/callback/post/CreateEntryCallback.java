/*
 * Completes posting a timeline entry. On success it builds a local entry row from the posted body
 * and the server's id, writes it (replacing any row with that id), then sends "update_entry"
 * followed by the status broadcast. On failure only the false status is sent and no row is
 * written.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the posted timeline entry under the id the server gave it, then broadcasts
 * "update_entry" (the timeline reloads) and BROADCAST_ENTRY_POST with the boolean "success".
 */
public class CreateEntryCallback implements Callback<List<Long>> {

    /**
     * Receivers read the boolean extra "success".
     */
    public static final String BROADCAST_ENTRY_POST = "ENTRY_POST_DONE";

    private RequestParams mParams;
    private CreateEntry mEntry;

    public CreateEntryCallback(RequestParams params, CreateEntry entry) {
        mParams = params;
        // The posted body is kept so the local row can be built from it without another request.
        mEntry = entry;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        ContentValues contentValues = new ContentValues();
        // The server's first returned id becomes the local _id, which lets a later sync overwrite
        // this row instead of duplicating it.
        contentValues.put("_id", response.get(0));
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("name", mEntry.name);
        contentValues.put("info", mEntry.info);
        contentValues.put("type", mEntry.type);
        contentValues.put("mode", mEntry.mode);
        contentValues.put("link", mEntry.link);
        // Language comes from the request params, not from the posted body.
        contentValues.put("language", mParams.language);
        contentValues.put("from_person", mEntry.from_person);
        // A new entry starts unpinned and not premium.
        contentValues.put("pin_date", 0);
        contentValues.put("premium", 0);
        // One second back: the timeline lists only entries with pub_date before now.
        contentValues.put("pub_date", System.currentTimeMillis() / 1000 - 1);
        // Only the first attached image is stored. A null attachment, a null list or an empty list
        // leaves image unset.
        if (mEntry.attachment != null && mEntry.attachment.image != null
                && !mEntry.attachment.image.isEmpty()) {
            contentValues.put("image", mEntry.attachment.image.get(0));
        }
        // CONFLICT_REPLACE overwrites an existing row with the same primary key.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("entry", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);

        // The timeline reload is sent before the status, the reverse of the order used for entry
        // deletion.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("update_entry"));
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(BROADCAST_ENTRY_POST);
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
