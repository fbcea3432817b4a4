/*
 * Receives the reply to the sync login. On a true Result it stores the returned API key in the
 * event's preference file and lets NovaSyncManager send its data requests. A false Result or a
 * transport error ends the run as failed.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.novadirectories.NovaSyncManager;
import net.lanranor.novadirectories.json.LoginParametersJson;
import net.lanranor.novadirectories.json.NovaResponseJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiKeyCallback implements Callback<NovaResponseJson<String, LoginParametersJson>> {

    private NovaSyncManager mSyncManager;

    private RequestParams mParams;

    public ApiKeyCallback(RequestParams params, NovaSyncManager syncManager) {
       mSyncManager = syncManager;
       mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        mSyncManager.syncAllDataFailed();
    }

    @Override
    public void success(NovaResponseJson<String, LoginParametersJson> loginJson, Response response) {
        // A reply whose Result is false is handled like a network error, so the listener still
        // learns that the run ended.
        if(loginJson.Result) {
            saveDataInSharedPreferences(loginJson);
            mSyncManager.syncAllDataAfterGetAuthorization();
        } else {
            mSyncManager.syncAllDataFailed();
        }
    }

    private void saveDataInSharedPreferences (NovaResponseJson<String, LoginParametersJson> loginJson) {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the key is saved here; the username, password and header keep the values stored at
        // login.
        editor.putString("userApiKey", loginJson.Data);
        editor.commit();
    }
}
