package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the list GET callbacks. It saves each page, asks for the next one while pages remain,
 * then stores the server's last_update for (type, event slug) and reports the end. A failed
 * request is tried once more before the end is reported.
 */
public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

    /**
     * Sent by sendFinishedStatus with the extras "type", "event_slug" and "success".
     */
    public static final String BROADCAST_CONTENT_REQUEST_DONE = "CONTENT_REQUEST_DONE";

    protected RequestParams mParams;

    /**
     * True once the last page was saved; false when the request failed.
     */
    protected boolean mSucceeded;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> json);

    @Override
    public void success(RequestJson<T> json, Response response) {
        // The last_update of the first page marks this sync; later pages belong to it.
        if (mParams.page == 0) {
            mParams.responseLastUpdate = json.last_update;
        }

        saveData(json);

        if (mParams.hasPagination && hasMorePages(json)) {
            mParams.page++;
            getPage();
        } else {
            saveLastUpdate();
            mSucceeded = true;
            sendFinishedStatus();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (mParams.isRequestFirstTry) {
            mParams.isRequestFirstTry = false;
            getPage();
        } else {
            mSucceeded = false;
            sendFinishedStatus();
        }
    }

    /**
     * Uses total when the server sends it, else a full page means another may follow.
     */
    private boolean hasMorePages(RequestJson<T> json) {
        if (json.total > 0) {
            return (long) (mParams.page + 1) * mParams.rpp < json.total;
        }
        return json.content != null && json.content.size() == mParams.rpp;
    }

    /**
     * Writes the row even when none exists yet for this type and event.
     */
    private void saveLastUpdate() {
        if (TextUtils.isEmpty(mParams.type)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("type", mParams.type);
        contentValues.put("lastUpdate", mParams.responseLastUpdate);
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("updateTable", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    void sendFinishedStatus() {
        Intent localIntent = new Intent(BROADCAST_CONTENT_REQUEST_DONE);
        localIntent.putExtra("type", mParams.type);
        localIntent.putExtra("event_slug", mParams.eventSlug);
        localIntent.putExtra("success", mSucceeded);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
