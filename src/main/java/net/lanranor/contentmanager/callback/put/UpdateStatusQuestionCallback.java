/*
 * Callback of a question status change. On success it writes each sent status to its local
 * question row, one update per item. It broadcasts the same "update_question" action as
 * CreateQuestionCallback, so listeners of that action hear both kinds of outcome.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the new statuses locally once the server took them, then broadcasts "update_question"
 * with the boolean "success".
 */
public class UpdateStatusQuestionCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    /**
     * These are the request items; success writes from them, not from the server's answer.
     */
    private List<UpdateQuestion> mQuestions;

    public UpdateStatusQuestionCallback(RequestParams params, List<UpdateQuestion> questions) {
        mParams = params;
        mQuestions = questions;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // An id with no matching row in this event changes nothing. An empty list writes nothing
        // but still reports success.
        for (UpdateQuestion question : mQuestions) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", question.status);
            AppgradeDatabase.mSqliteDatabase.update("question", contentValues, "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(question.id), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent("update_question");
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
