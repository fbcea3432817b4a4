/*
 * Callback of the question-creation request. On success it inserts a local question row built from
 * the sent body, the event slug and the server's answer. Success and failure both end in
 * sendFinishedStatus, so listeners get the same action and extra either way and only the boolean
 * differs.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Question;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the asked question (status 0, pending) under the id the server gave it, then broadcasts
 * "update_question" with the boolean "success".
 */
public class CreateQuestionCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private CreateQuestion mQuestion;

    public CreateQuestionCallback(RequestParams params, CreateQuestion question) {
        mParams = params;
        mQuestion = question;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        ContentValues contentValues = new ContentValues();
        // The server answers with a list of created ids, and the first one becomes the row key, so
        // the local row shares its id with the server's question.
        contentValues.put("_id", response.get(0));
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("type", mQuestion.type);
        contentValues.put("mode", mQuestion.mode);
        contentValues.put("link", mQuestion.link);
        contentValues.put("info", mQuestion.info);
        // pub_date is stored in seconds: integer division drops the milliseconds, e.g. 12345 ms
        // gives 12.
        contentValues.put("pub_date", System.currentTimeMillis() / 1000);
        contentValues.put("status", Question.STATUS_PENDING);
        contentValues.put("premium", 0);
        contentValues.put("from_person", mQuestion.from_person);
        // With CONFLICT_REPLACE, inserting again under an existing _id replaces that row instead
        // of failing the insert.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("question", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);

        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent("update_question");
        localIntent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
