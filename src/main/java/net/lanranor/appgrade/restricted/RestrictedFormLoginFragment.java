/*
 * Shows the login form for the restricted flow and moves to the restricted registration form after
 * login. onCreateView inflates the login layout into the inherited mFragment field, binds the
 * views and fills every label and hint from ResourceManager. It then hands the buttons to the
 * parent's configButtons. The parent calls openNextScreen when login succeeds, and this override
 * replaces its next screen.
 */
package net.lanranor.appgrade.restricted;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;

public class RestrictedFormLoginFragment extends FormLoginFragment {

    @Bind(R.id.login_message_title)
    TextView mLoginTitle;
    @Bind(R.id.login_message_description)
    TextView mLoginDescription;
    @Bind(R.id.register_button)
    TextView mRegisterButton;
    @Bind(R.id.recoverText)
    TextView mRecoverPasswordButton;
    @Bind(R.id.loginButton)
    BorderLessButton mLoginButton;
    @Bind(R.id.overlaid)
    LinearLayout mOverlaid;
    @Bind(R.id.emailEditText)
    EditText mEmail;
    @Bind(R.id.passwordEditText)
    EditText mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.app_name), false);

        mFragment = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before the setText calls below, which would otherwise hit null fields.
        ButterKnife.bind(this, mFragment);

        // The overlay background takes the application-wide main color.
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginTitle.setText(ResourceManager.getString(R.string.login_message_title));
        mLoginDescription.setText(ResourceManager.getString(R.string.login_message));
        mRegisterButton.setText(ResourceManager.getString(R.string.login_redirect_first));
        mRecoverPasswordButton.setText(ResourceManager.getString(R.string.login_forgot_password));
        mLoginButton.setText(ResourceManager.getString(R.string.login_button));
        mEmail.setHint(ResourceManager.getString(R.string.login_email_hint));
        mPassword.setHint(ResourceManager.getString(R.string.login_password_hint));
        // Runs after all views are bound and labelled, so the parent's button setup sees the
        // filled layout.
        configButtons();

        return mFragment;
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        getBaseActivity().switchContent(new RestrictedFormRegisterFragment());
    }
}
