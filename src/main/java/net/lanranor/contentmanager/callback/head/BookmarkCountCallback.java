/*
 * Handles a HEAD request for one item's counts. The body is ignored; both numbers are read from
 * response headers, written to the local bookmark_count data for the entity type and id, then
 * broadcast with the list position so the matching row can be updated. A failed request does
 * nothing.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Reads the like and comment counts of one item from the HEAD answer's headers X-Like-Count and
 * X-Comment-Count, stores them in bookmark_count and broadcasts them with the list position.
 */
public class BookmarkCountCallback implements Callback<Response> {

    /**
     * Receivers get the extras "like_count", "comment_count" and "position".
     */
    public static final String BROADCAST_BOOKMARK_COUNT = "BOOKMARK_COUNT";

    /**
     * The header names are matched case-insensitively in readCount.
     */
    public static final String HEADER_LIKE_COUNT = "X-Like-Count";
    public static final String HEADER_COMMENT_COUNT = "X-Comment-Count";

    private RequestParams mParams;
    private long mEntityId;
    /**
     * This is the adapter position echoed back, so the receiver knows which visible row to
     * refresh.
     */
    private int mPosition;

    public BookmarkCountCallback(RequestParams params, long entityId, int position) {
        mParams = params;
        mEntityId = entityId;
        mPosition = position;
    }

    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(Response ignored, Response response) {
        // Headers come from the raw Response (the second argument); the first argument is unused.
        int likeCount = readCount(response, HEADER_LIKE_COUNT);
        int commentCount = readCount(response, HEADER_COMMENT_COUNT);

        // mParams.type holds the entity name (for example "entry").
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // Each count is stored under its kind, "like" or "comment", with the entity type and the
        // id as text.
        database.updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), likeCount);
        database.updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), commentCount);

        Intent localIntent = new Intent(BROADCAST_BOOKMARK_COUNT);
        localIntent.putExtra("like_count", likeCount);
        localIntent.putExtra("comment_count", commentCount);
        localIntent.putExtra("position", mPosition);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    /**
     * A missing header counts as 0.
     */
    private int readCount(Response response, String name) {
        // The first header whose name matches wins. Its value is trimmed before parsing, so " 12 "
        // gives 12. A non-numeric value makes Integer.parseInt throw NumberFormatException out of
        // success.
        for (Header header : response.getHeaders()) {
            if (name.equalsIgnoreCase(header.getName())) {
                return Integer.parseInt(header.getValue().trim());
            }
        }
        return 0;
    }
}
