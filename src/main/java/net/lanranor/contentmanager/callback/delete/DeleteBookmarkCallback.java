/*
 * Applies the server's reply to a batch bookmark delete. On success it removes each listed
 * bookmark's local row for the request's event; the reply body is ignored, so only the bookmarks
 * passed in decide which rows go. On either outcome it tells the optional sync coordinator that
 * the delete step is done.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteBookmarkCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private List<Bookmark> mBookmarks;

    private SyncManagerCallback mSyncManagerCallback;

    /**
     * Without a sync callback, success only deletes rows and failure does nothing; no finish
     * signal is sent.
     */
    public DeleteBookmarkCallback(RequestParams params, List<Bookmark> bookmarks) {
        mParams = params;
        mBookmarks = bookmarks;
    }

    public DeleteBookmarkCallback(RequestParams params, List<Bookmark> bookmarks, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mBookmarks = bookmarks;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        // the sync goes on; the rows stay unsynced for the next one
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {

        for (int i = 0; i < mBookmarks.size(); i++) {

            // Rows are matched on both id and event slug, so a bookmark with the same id under
            // another event is kept.
            AppgradeDatabase.mSqliteDatabase.delete("bookmark",
                    "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(mBookmarks.get(i).getId()), mParams.eventSlug});
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }
}
