/*
 * Handles the user-info response of the login flow. A network failure goes to
 * NovaLoginManager.loginFailure, and a response whose Result is false asks the manager to show a
 * login error. On success it writes the user's id, type and name into SharedPreferences named by
 * the event slug, then tells the manager to finish login. The preferences are written before
 * finishLoginProcess is called, so code run from there sees the logged-in state.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.novadirectories.NovaLoginManager;
import net.lanranor.novadirectories.NovaObjectType;
import net.lanranor.novadirectories.json.NovaResponseJson;
import net.lanranor.novadirectories.json.participant.ParametersJson;
import net.lanranor.novadirectories.json.user.data.UserDataJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserInfoCallback implements
		Callback<NovaResponseJson<UserDataJson, ParametersJson>> {

	private NovaLoginManager mLoginManager;
	private RequestParams mParams;

	public UserInfoCallback(RequestParams params, NovaLoginManager loginManager) {
		this.mLoginManager = loginManager;
		this.mParams = params;
	}

	@Override
	public void failure(RetrofitError error) {
		mLoginManager.loginFailure(error);
	}

	@Override
	public void success(
			NovaResponseJson<UserDataJson, ParametersJson> novaResponseJson,
			Response response) {
		// Result false means the server answered but did not accept the request; that path is
		// handled apart from a transport failure.
		if (novaResponseJson.Result) {
			save(novaResponseJson);
		} else {
			mLoginManager.showLoginError();
		}
	}

	private void save(
			NovaResponseJson<UserDataJson, ParametersJson> novaResponseJson) {
		saveDataInSharedPreferences(novaResponseJson);
		mLoginManager.finishLoginProcess();
	}

	private void saveDataInSharedPreferences(NovaResponseJson<UserDataJson, ParametersJson> novaResponseJson) {

		// Data and Data.Id must be non-null whenever Result is true, or this line throws.
		String userId = String.valueOf(novaResponseJson.Data.Id.Id);
		int userType = novaResponseJson.Data.Id.ObjectTypeId;
		String firstname = getFirstName(novaResponseJson.Data);
		String lastname = getLastName(novaResponseJson.Data);

		SharedPreferences settings = AppgradeApplication.getContext()
				.getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("userLoggedIn", true);
		editor.putString("userId", userId);
		// The int type id is widened and stored as a long, so readers must use getLong for
		// "userType".
		editor.putLong("userType", userType);
		// The full name is stored as first name; last name is left empty
		editor.putString("userFirstName", firstname
				+ " " + lastname);
		editor.putString("userLastName", "");
		// commit writes synchronously, so the values are stored before finishLoginProcess runs.
		editor.commit();

	}

	/**
	 * The plain LastName wins unless it is null or "". For example, LastName "" falls back to the
	 * multilingual value. getFirstName follows the same rule.
	 */
	private String getLastName(UserDataJson data) {
		if (data.LastName != null && !data.LastName.equals(""))
			return data.LastName;
		return NovaObjectType.getMultiLanguage(data.MultilingualLastName);
	}

	private String getFirstName(UserDataJson data) {
		if (data.FirstName != null && !data.FirstName.equals(""))
			return data.FirstName;
		return NovaObjectType.getMultiLanguage(data.MultilingualFirstName);
	}
}
