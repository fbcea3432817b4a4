/*
 * Applies the server's reply to a batch bookmark post. The reply is read as ids aligned by index
 * with mBookmarks, so entry i belongs to bookmark i. Bookmarks with value 1 take their server id
 * and are marked synced in their local row. The others take the id and are then passed on for
 * deletion. On either outcome the optional sync coordinator is told the post step is done.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBookmarkCallback implements Callback<List<Long>> {

    private List<Bookmark> mBookmarks;
    private RequestParams mParams;

    private SyncManagerCallback mSyncManagerCallback;

    public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmarks) {
        mBookmarks = bookmarks;
        mParams = params;
    }

    public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmarks, SyncManagerCallback syncManagerCallback) {
        mBookmarks = bookmarks;
        mParams = params;

        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        // the sync goes on; the rows stay unsynced for the next one
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {

        for (int i = 0; i < mBookmarks.size(); i++) {

            // Example: for bookmarks with values [1, 0] and a reply of [41, 42], the first local
            // row gets _id 41 and sync true. The second bookmark gets id 42, is set inactive with
            // value 0, and is passed to deleteBookmark.
            if (mBookmarks.get(i).getValue() == 1) {

                mBookmarks.get(i).setId(response.get(i));
                mBookmarks.get(i).setIsSynced(true);

                // The row is found by mode, link, type, sender and event; if two unsynced rows
                // share all of these, both receive the same id.
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", mBookmarks.get(i).getId());
                contentValues.put("sync", mBookmarks.get(i).isSynced());

                // the local row still has _id 0 until the server id is stored
                AppgradeDatabase.mSqliteDatabase.update("bookmark",
                        contentValues,
                        "mode=? AND link=? AND type =? AND from_person =? AND _id = 0 AND event_slug = ?",
                        new String[]{mBookmarks.get(i).getMode(), mBookmarks.get(i).getLink(),
                                mBookmarks.get(i).getType(), String.valueOf(mBookmarks.get(i).getFromPerson()),
                                mParams.eventSlug});

            } else {

                mBookmarks.get(i).setId(response.get(i));
                mBookmarks.get(i).setActive(0);
                mBookmarks.get(i).setValue(0);

                // The bookmark goes to deleteBookmark carrying the server's id set just above, not
                // its local one.
                RequestsManager.deleteBookmark(mBookmarks.get(i));
            }
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }
}
