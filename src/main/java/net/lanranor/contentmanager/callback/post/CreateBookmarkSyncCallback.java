/*
 * Handles the reply to posting one bookmark. On success the first id in the reply becomes the
 * bookmark's id, the bookmark is marked synced, and a full copy is inserted into the local
 * bookmark table for the event. Both outcomes broadcast "BOOKMARK_CREATE" with status 1 or 0 in
 * the "_id" extra, so receivers learn the outcome but not the new id.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBookmarkSyncCallback implements Callback<List<Long>> {

    private Bookmark mBookmark;
    private RequestParams mParams;

    public CreateBookmarkSyncCallback(RequestParams params, Bookmark bookmark) {
        mBookmark = bookmark;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {

        sendFinishedStatus(0);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {

        // Only the first id is read, as the reply covers a single bookmark; an empty list throws
        // IndexOutOfBoundsException here before anything is stored.
        mBookmark.setId(response.get(0));
        mBookmark.setIsSynced(true);

        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("_id", mBookmark.getId());
        contentValues.put("ext_id", mBookmark.getExtId());
        contentValues.put("active", mBookmark.getActive());
        contentValues.put("name", mBookmark.getName());
        contentValues.put("info", mBookmark.getInfo());
        contentValues.put("value", mBookmark.getValue());
        contentValues.put("mode", mBookmark.getMode());
        contentValues.put("link", mBookmark.getLink());
        contentValues.put("type", mBookmark.getType());
        contentValues.put("sync", mBookmark.isSynced());
        contentValues.put("last_update", mBookmark.getLastUpdate());
        contentValues.put("from_person", mBookmark.getFromPerson());
        contentValues.put("pub_date", mBookmark.getPubDate());

        // The row is written only after the server accepts the bookmark, so a failed post leaves
        // no local row. A plain insert does not replace: if a row with this _id already exists,
        // the existing row is kept.
        AppgradeDatabase.mSqliteDatabase.insert("bookmark", "_id", contentValues);

        sendFinishedStatus(1);
    }

    private void sendFinishedStatus(long status) {

        Intent localIntent = new Intent("BOOKMARK_CREATE");

        localIntent.putExtra("_id", status);

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
