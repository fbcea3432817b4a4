/*
 * Handles the reply to deleting a single bookmark. On success it removes the bookmark's local row
 * for the event. Both outcomes broadcast a "BOOKMARK_DELETE" local intent whose "_id" extra
 * carries 1 for success or 0 for failure, not a bookmark id.
 */
package net.lanranor.contentmanager.callback.delete;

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

public class DeleteBookmarkSyncCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private Bookmark mBookmark;

    public DeleteBookmarkSyncCallback(RequestParams params, Bookmark bookmark) {
        mBookmark = bookmark;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {

        sendFinishedStatus(0);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {

        AppgradeDatabase.mSqliteDatabase.delete("bookmark",
                "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mBookmark.getId()), mParams.eventSlug});

        sendFinishedStatus(1);
    }

    /**
     * The status is put as a long, so receivers must read "_id" with getLongExtra;
     * LocalBroadcastManager keeps the broadcast inside the app process.
     */
    private void sendFinishedStatus(long status) {

        Intent localIntent = new Intent("BOOKMARK_DELETE");

        localIntent.putExtra("_id", status);

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
