/*
 * Shared base for the login forms. doRequest shows a progress dialog, chooses a login manager by
 * whether the external API is in use, attaches a result listener and starts the login. On success,
 * a non-empty user name is saved in the event's preferences and openNextScreen dismisses the
 * dialog, pops the back stack, shows the profile and sends a local "login_broadcast". On failure,
 * the dialog is dismissed and an error dialog is shown. Subclasses must set mEventSlug before
 * calling doRequest, because it names the preferences file and is passed to the non-external
 * manager.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.ralf.LoginManager;
import net.lanranor.appgrade.login.ralf.RalfLoginManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.novadirectories.NovaLoginManager;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

public class FormCallbackFragment extends ContentFragment {

	protected String mEventSlug;
	private User mUser;

	protected void doRequest(final User user) {
		// Kept so openNextScreen can check whether the logged-in user has a person.
		mUser = user;
		getBaseActivity().showProgressDialog(
				ResourceManager.getString(R.string.login_loading));
		LoginManager loginManager;
		if (ExternalAPI.isExternalAPI()) {
			loginManager = new NovaLoginManager(user);
		} else {
			loginManager = new RalfLoginManager(user, mEventSlug);
		}
		// The listener is attached before login() starts, so the manager has the callbacks to
		// report to.
		loginManager.setListener(new FormResultListener() {
			@Override
			public void loginSuccess() {
				// Saved only when the name is non-empty, under key "userUsername" in a private
				// preferences file named after the event slug.
				if (!TextUtils.isEmpty(user.getName())) {
					SharedPreferences settings = getActivity()
							.getSharedPreferences(mEventSlug, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("userUsername", user.getName());
					editor.commit();
				}
				openNextScreen();
			}

			@Override
			public void loginFailure(String title, String message) {
				getBaseActivity().dismissProgressDialog();
				showErrorDialog(title, message);
			}

		});
		loginManager.login();
	}

	protected void openNextScreen() {
		getBaseActivity().dismissProgressDialog();
		// A user with a person pops two back-stack entries, and any other user pops one, before
		// the profile screen replaces the content.
		if (mUser.getPerson() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		getActivity().getSupportFragmentManager().popBackStack();
		getBaseActivity().switchContent(new ProfileFragment());

		// Sent through LocalBroadcastManager, so only receivers inside this app process get it.
		Intent localIntent = new Intent("login_broadcast");
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.sendBroadcast(localIntent);
	}

	private void showErrorDialog(final String title, final String message) {
		getBaseActivity().dismissProgressDialog();
		// Posted to the UI thread so the dialog is built there, whatever thread called
		// loginFailure.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				openDialog(title, message);
			}
		});
	}

	public void openDialog(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.yes, null).show();
	}

	@Override
	public void onStart() {
		getBaseActivity().setBannerBehavior(View.VISIBLE);
		super.onStart();
	}

	public interface FormResultListener {

		void loginSuccess();

		void loginFailure(String title, String message);
	}

}
