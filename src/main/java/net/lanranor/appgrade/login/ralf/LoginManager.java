/*
 * Base class for login flows that turns login outcomes into listener callbacks. Subclasses send
 * the request in login(). On success they call finishLoginProcess or finishEditLoginProcess. On
 * failure they call loginFailure, editLoginFailure or one of the show*Error methods. Failures are
 * sorted into four integer codes, and each code picks an analytics label plus a title and message
 * that go to the form listener. setListener must be called first, because mFormListener is used
 * without a null check.
 */
package net.lanranor.appgrade.login.ralf;

import java.io.IOException;
import java.net.UnknownHostException;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.contentmanager.RalfSyncManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.novadirectories.NovaSyncManager;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

import retrofit.RetrofitError;

public abstract class LoginManager {

	/**
	 * Error codes read by showError. Any other value falls into the ERROR_GENERIC branch.
	 */
	public static final int ERROR_GENERIC = 0;
	public static final int ERROR_WRONG_LOGIN = 1;
	public static final int ERROR_BAD_CONNECTION = 2;
	public static final int ERROR_WRONG_EDIT_LOGIN = 3;

	FormCallbackFragment.FormResultListener mFormListener;

	public abstract void login();

	/**
	 * The order is analytics, then the user id update from bookmarks, then starting the Nova or
	 * Ralf data sync, and only then loginSuccess on the listener.
	 */
	public void finishLoginProcess(){
		Analytics.sendEvent("Login", "Login", "Success", "User");

		AppgradeDatabase.getInstance().updateUserIdFromBookmarks();

		if (ExternalAPI.isExternalAPI()) {
			syncWithNovaDirectories();
		}else {
			syncWithRalf();
		}
		mFormListener.loginSuccess();
	}

	public void finishEditLoginProcess(){
		Analytics.sendEvent("Login", "Edit login", "Success", "User");

		mFormListener.loginSuccess();
	}

	public void showError(Integer errorCode) {
		String message, title = null;
		// Only bad-connection and generic errors set a title. For wrong login and wrong edit login
		// the title stays null, and only the message is passed on.
		switch (errorCode){
			case ERROR_WRONG_LOGIN:
				Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG LOGIN");
				message = ResourceManager.getString(R.string.login_error_wrong_login_text);
				break;
			case ERROR_WRONG_EDIT_LOGIN:
				Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG EDIT LOGIN");
				message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);

				break;
			case ERROR_BAD_CONNECTION:
				Analytics.sendEvent("Login", "Login", "Failure", "ERROR BAD CONNECTION");
				title = ResourceManager.getString(R.string.login_error_bad_connection_title);
				message = ResourceManager.getString(R.string.login_error_bad_connection_text);

				break;
			case ERROR_GENERIC: default:
				Analytics.sendEvent("Login", "Login", "Failure", "ERROR GENERIC");
				title = ResourceManager.getString(R.string.login_error_generic_title);
				message = ResourceManager.getString(R.string.login_error_generic_text);
				break;
		}
		mFormListener.loginFailure(title, message);
	}

	/**
	 * Failures are sorted in this order: network errors first, then a response whose reason phrase
	 * is exactly "Unauthorized", then everything else as generic.
	 */
	public void loginFailure(RetrofitError error) {
		if(error.isNetworkError()){
			showNetworkError(error);
		}else if(isUnauthorizedException(error)){
			showLoginError();
		}else{
			showGenericError();
		}
	}

	public void editLoginFailure(RetrofitError error) {
		if(error.isNetworkError()){
			showNetworkError(error);
		}else if(isUnauthorizedException(error)){
			showLoginError();
		}else{
			showGenericError();
		}
	}

	private boolean isUnauthorizedException(RetrofitError error) {
		// The null check on the response comes first because network errors can arrive without
		// one.
		return error.getResponse()!= null && error.getResponse().getReason().equals("Unauthorized");
	}

	private void showNetworkError(RetrofitError error) {
		if(isIOException(error)){
			showError(ERROR_WRONG_LOGIN);
		}else if(isUnknownHostException(error)){
			showError(ERROR_BAD_CONNECTION);
		}else{
			showGenericError();
		}
	}

	public void showLoginError() {
		showError(ERROR_WRONG_LOGIN);
	}

	public void showEditLoginError(){
		showError(ERROR_WRONG_EDIT_LOGIN);
	}

	public void showGenericError() {
		showError(ERROR_GENERIC);
	}

	private boolean isIOException(RetrofitError error) {
		// This compares the exact class, not instanceof. An UnknownHostException is a subclass of
		// IOException, but it does not match here, so it reaches isUnknownHostException instead.
		return error.getCause().getClass().equals(IOException.class);
	}

	private boolean isUnknownHostException(RetrofitError error) {
		return error.getCause().getClass().equals(UnknownHostException.class);
	}

	public void setListener(FormCallbackFragment.FormResultListener formListener) {
		this.mFormListener = formListener;
	}

	private void syncWithNovaDirectories() {
		NovaSyncManager syncManager = new NovaSyncManager();
		syncManager.syncAllDataAfterGetAuthorization();
	}

	private void syncWithRalf() {
		RalfSyncManager syncManager = new RalfSyncManager();
		syncManager.syncAllDataAfterGetAuthorization();
	}
}
