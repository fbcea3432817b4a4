/*
 * Login screen for one event. onCreate takes the event slug from the arguments, or else from the
 * current event. onCreateView inflates the layout, fills every text from that event's strings or
 * from a caller's title and description, and then calls configButtons. configButtons wires the
 * login button, the show-password toggle with the recovery link, and the register link. A login
 * click hides the keyboard, reads the fields into a User, checks the required fields and then
 * calls doRequest or shows a warning. The "login_password_disable" flag makes the email field
 * double as the password.
 */
package net.lanranor.appgrade.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.restricted.RestrictedFormRegisterFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;

public class FormLoginFragment extends FormCallbackFragment {

	protected View mFragment;
	/**
	 * Argument key for the slug; the argument wins over the current event when present.
	 */
	protected static final String EVENT_SLUG = "event_slug";
	/**
	 * With this key present, the title and DESCRIPTION_DENY values from the arguments replace the
	 * event's default login message texts.
	 */
	public static final String SCREEN_TITLE_DENY = "screenTitle";
	public static final String DESCRIPTION_DENY = "description";
	/**
	 * True while the password is masked; each click on the toggle flips it after changing the
	 * input type.
	 */
	boolean mPasswordHidden = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackPage("Login");
		if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
			mEventSlug = getArguments().getString(EVENT_SLUG);
		} else {
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		getBaseActivity().configureActionBar(
				ResourceManager.getString(R.string.login, mEventSlug));

		mFragment = inflater.inflate(R.layout.fragment_login, container, false);

		mFragment.findViewById(R.id.overlaid).setBackgroundColor(
				AppgradeApplication.mainColor);
		if (getArguments() != null
				&& getArguments().containsKey(SCREEN_TITLE_DENY)) {
			// The caller wants to override the title and the description!
			((TextView) mFragment.findViewById(R.id.login_message_title))
					.setText(getArguments().getString(SCREEN_TITLE_DENY));
			((TextView) mFragment.findViewById(R.id.login_message_description))
					.setText(getArguments().getString(DESCRIPTION_DENY));
		} else {
			((TextView) mFragment.findViewById(R.id.login_message_title))
					.setText(ResourceManager.getString(R.string.login_message_title, mEventSlug));
			((TextView) mFragment.findViewById(R.id.login_message_description))
					.setText(ResourceManager.getString(R.string.login_message, mEventSlug));
		}
		((TextView) mFragment.findViewById(R.id.recoverText))
				.setText(ResourceManager.getString(R.string.login_forgot_password, mEventSlug));

		((TextView) mFragment.findViewById(R.id.register_button))
				.setText(ResourceManager.getString(R.string.login_redirect_first, mEventSlug));

		((BorderLessButton) mFragment.findViewById(R.id.loginButton))
				.setText(ResourceManager.getString(R.string.login_button, mEventSlug));
		((EditText) mFragment.findViewById(R.id.emailEditText))
				.setHint(ResourceManager.getString(R.string.login_email_hint,
						mEventSlug));

		((EditText) mFragment.findViewById(R.id.passwordEditText))
				.setHint(ResourceManager.getString(R.string.login_password_hint,
						mEventSlug));
		// Runs after all texts are set, and it needs mFragment to be assigned already.
		configButtons();

		return mFragment;
	}

	protected void configButtons() {

		configLoginButtonListener();
		configShowPasswordListener();
		configFormRegisterRoute();

	}

	private void configShowPasswordListener() {

		View passwordEditText = mFragment.findViewById(R.id.passwordEditText);
		final ImageButton showPasswordButton = (ImageButton) mFragment
				.findViewById(R.id.showPasswordButton);

		// When this flag is set, the password field, toggle and recovery link are neither made
		// visible nor given listeners here.
		if (!ResourceManager.getFlag("login_password_disable")) {
			passwordEditText.setVisibility(View.VISIBLE);
			showPasswordButton.setVisibility(View.VISIBLE);
			// mutate() gives this button its own drawable state, so the tint does not spread to
			// other views sharing the same background.
			showPasswordButton.getBackground().mutate()
					.setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
			// A new view starts with the password hidden, whatever an earlier view showed.
			mPasswordHidden = true;
			showPasswordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Looked up through the activity rather than mFragment, so it finds the field
					// in the activity's current view hierarchy.
					EditText password = (EditText) getActivity().findViewById(
							R.id.passwordEditText);
					if (mPasswordHidden) {
						v.getBackground().mutate()
								.setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
						// Reveal uses TYPE_CLASS_TEXT with the visible-password variation. Hiding
						// restores TYPE_CLASS_TEXT combined with the password variation.
						password.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						v.getBackground().mutate()
								.setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
						password.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					// Flipped after the input type change, so the next click does the opposite.
					mPasswordHidden = !mPasswordHidden;

				}
			});

			final TextView recover = (TextView) mFragment
					.findViewById(R.id.recoverText);
			recover.setVisibility(View.VISIBLE);

			recover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A non-empty login_website string for the event sends the user to that site
					// in a browser; an empty one opens the in-app recovery screen for this slug.
					String loginExternalUrl = ResourceManager.getString(
							R.string.login_website, mEventSlug);
					if (!TextUtils.isEmpty(loginExternalUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(loginExternalUrl));
						startActivity(intent);
					} else {
						getBaseActivity().switchContent(
								FormRecoveryPasswordFragment
										.newInstance(mEventSlug));
					}
				}
			});
		}
	}

	private void configFormRegisterRoute() {

		if (!ResourceManager.getFlag("login_register_disable")) {
			final View redirect = mFragment.findViewById(R.id.register_button);
			redirect.setVisibility(View.VISIBLE);
			redirect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked in this order: the external site first, then the restricted-event
					// register form, then the subevent or main register form.
					String loginExternalUrl = ResourceManager.getString(
							R.string.login_website, mEventSlug);
					if (!TextUtils.isEmpty(loginExternalUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(loginExternalUrl));
						startActivity(intent);
					} else if (ResourceManager.getFlag("event_restricted",
							mEventSlug)) {
						getBaseActivity().switchContent(
								new RestrictedFormRegisterFragment());
					} else {
						// A slug that differs from the current event's slug means this is a
						// subevent login, so the subevent register form for that slug is shown.
						if (!mEventSlug.equals(AppgradeApplication
								.getCurrentEventSlug())) {
							getBaseActivity().switchContent(
									SubeventFormRegisterFragment
											.newInstance(mEventSlug));
						} else {
							getBaseActivity().switchContent(
									new FormRegisterFragment());
						}
					}

				}
			});
		}
	}

	private void configLoginButtonListener() {

		TextView loginButton = (TextView) mFragment
				.findViewById(R.id.loginButton);

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KeyboardResources.hideKeyboard(getActivity());

				connect();
			}
		});
	}

	private void connect() {
		User user = new User();

		user.setName(((EditText) getActivity().findViewById(
				R.id.emailEditText)).getText().toString());
		// With the flag set, the email text is also used as the password, so the name and password
		// are equal.
		if (ResourceManager.getFlag("login_password_disable", mEventSlug)) {
			user.setPassword(((EditText) getActivity().findViewById(
					R.id.emailEditText)).getText().toString());
		} else {
			user.setPassword(((EditText) getActivity().findViewById(
					R.id.passwordEditText)).getText().toString());
		}

		// Nothing is sent unless the required fields are filled.
		if (isDataFilled(user.getName(), user.getPassword())) {
			doRequest(user);
		} else {
			showWarningDialog();
		}

	}

	/**
	 * With the flag set, only the name must be non-empty; without it, both must be. For example,
	 * name "a@b" with an empty password fails when the flag is off but passes when it is on.
	 */
	private boolean isDataFilled(String username, String password) {

		boolean dataFilled = true;
		if (ResourceManager.getFlag("login_password_disable", mEventSlug)) {
			if (username.equals("")) {
				dataFilled = false;
			}
		} else {
			if (username.equals("") || password.equals("")) {
				dataFilled = false;
			}
		}
		return dataFilled;

	}

	private void showWarningDialog() {
		// Shown with no title, only the event's empty-field warning text.
		openDialog(null, ResourceManager.getString(R.string.login_warning_empty, mEventSlug));
	}

}
