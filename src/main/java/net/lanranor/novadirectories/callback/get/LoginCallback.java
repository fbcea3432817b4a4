/*
 * Handles the reply to the user's login request for NovaLoginManager. On a true Result it stores
 * the API key, username, password and a Basic authorization header in the event's preference file,
 * then asks the manager for more user details. A false Result shows the login error, and a
 * transport error is passed to loginFailure.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.novadirectories.NovaLoginManager;
import net.lanranor.novadirectories.json.LoginParametersJson;
import net.lanranor.novadirectories.json.NovaResponseJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginCallback implements Callback<NovaResponseJson<String, LoginParametersJson>> {

    private NovaLoginManager mLoginManager;

    private RequestParams mParams;

    public LoginCallback(RequestParams params, NovaLoginManager loginManager) {
        mLoginManager = loginManager;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        mLoginManager.loginFailure(error);
    }

    @Override
    public void success(NovaResponseJson<String, LoginParametersJson> loginJson, Response response) {
        if(loginJson.Result) {
            save(loginJson);

        } else {
            mLoginManager.showLoginError();
        }

    }

    private void save (NovaResponseJson<String, LoginParametersJson> loginJson) {
        saveDataInSharedPreferences(loginJson);
        // Called only after the preferences are committed, so the stored credentials are already
        // in place when the next step starts.
        mLoginManager.getMoreUserInfoFromNova();
    }

    private void saveDataInSharedPreferences (NovaResponseJson<String, LoginParametersJson> loginJson) {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("userApiKey", loginJson.Data);
        editor.putString("userUsername", loginJson.Parameters.userName);
        editor.putString("userPassword", loginJson.Parameters.password);
        final String credentials = loginJson.Parameters.userName + ":" + loginJson.Parameters.password;
        String authorization ="";
        try {
            // The header is "Basic " plus the Base64 of "username:password". NO_WRAP adds no line
            // break, and NovaSyncManager later strips the six prefix characters to recover the
            // password. If the UTF-8 encoding failed, an empty header would be stored.
            authorization = "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {

        }
        editor.putString("userAuthorization", authorization);
        editor.commit();
    }
}
