/*
 * Runs a two-step login against the directory's REST API: login posts the user's name and
 * password, and getMoreUserInfoFromNova then fetches the user with two stored values. Those values
 * are read from the private preferences file named after the event slug, and a missing entry is
 * sent as an empty string. So the second step only sends real credentials once something has
 * stored them in that file.
 */
package net.lanranor.novadirectories;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.ralf.LoginManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.model.User;
import net.lanranor.novadirectories.callback.get.LoginCallback;
import net.lanranor.novadirectories.callback.get.UserInfoCallback;
import net.lanranor.util.ResourceManager;

/**
 * Login against the external directory: postLogin stores the api key and authorization
 * (LoginCallback), then getMoreUserInfoFromNova reads the user (UserInfoCallback), which ends the
 * login.
 */
public class NovaLoginManager extends LoginManager {

    private User mUser;
    private NovaRequest mRequest;

    public NovaLoginManager(User user) {
        mUser = user;
        // The base URL is the event site plus the API version path, and this one client serves
        // both calls.
        mRequest = (NovaRequest) RestManager.createClient(
                ResourceManager.getString(R.string.event_site) + "/api/v2_0/", NovaRequest.class, 60);
    }

    @Override
    public void login() {
        mRequest.postLogin(mUser.getName(), mUser.getPassword(),
                new LoginCallback(new RequestParams(), this));
    }

    public void getMoreUserInfoFromNova() {
        RequestParams params = new RequestParams();
        SharedPreferences settings = AppgradeApplication.getContext()
                .getSharedPreferences(params.eventSlug, Context.MODE_PRIVATE);
        // The stored session value is sent in the ApiKey header and the stored authorization in
        // the Authorization header.
        mRequest.getUserInfo(settings.getString(User.USER_AUTHORIZATION, ""),
                settings.getString(User.USER_SESSION, ""), new UserInfoCallback(params, this));
    }
}
