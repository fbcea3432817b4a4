/*
 * Finishes a bulk question deletion. After the server accepts it, each given question id loses its
 * question row and its "question"-mode bookmarks in the request's event, then one
 * "update_question" broadcast carries the outcome. On failure only the false outcome is sent and
 * no rows change.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the deleted questions and their bookmarks locally, then broadcasts "update_question"
 * with the boolean "success".
 */
public class DeleteQuestionCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private List<Long> mIds;

    public DeleteQuestionCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mIds = ids;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // Uses the constructor's ids, not the response body, and the event slug limits every
        // delete to this event.
        for (Long id : mIds) {
            AppgradeDatabase.mSqliteDatabase.delete("question", "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), mParams.eventSlug});
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "mode = ? AND link = ? AND event_slug = ?",
                    new String[]{"question", String.valueOf(id), mParams.eventSlug});
        }
        // Unlike entry deletion there is no separate reload broadcast: this one action both
        // reports the result and makes question lists refresh.
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent("update_question");
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
