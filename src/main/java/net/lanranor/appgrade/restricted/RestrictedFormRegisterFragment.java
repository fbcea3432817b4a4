/*
 * Shows the registration form for the restricted flow and opens the main screen when registration
 * succeeds. onCreateView inflates the form into the inherited mProfileForm field, binds the views
 * and sets the title, description and button text. It then calls the parent's getRequiredFields,
 * sets one hint per input through setHint and hands setup to configFields and
 * configButtonsListener. openNextScreen overrides the parent's next step: it closes the progress
 * dialog, finishes the current activity and starts MainActivity.
 */
package net.lanranor.appgrade.restricted;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

public class RestrictedFormRegisterFragment extends FormRegisterFragment {

    @Bind(R.id.profile_form_title)
    TextView mFormTitle;
    @Bind(R.id.profile_form_description)
    TextView mFormDescription;
    @Bind(R.id.registerButton)
    Button mRegisterButton;
    @Bind(R.id.name_hint)
    TextInputLayout mNameHint;
    @Bind(R.id.info_hint)
    TextInputLayout mInfoHint;
    @Bind(R.id.company_name_hint)
    TextInputLayout mCompanyNameHint;
    @Bind(R.id.jobtitle_hint)
    TextInputLayout mJobTitleHint;
    @Bind(R.id.phone_hint)
    TextInputLayout mPhoneHint;
    @Bind(R.id.email_hint)
    TextInputLayout mEmailHint;
    @Bind(R.id.password_hint)
    TextInputLayout mPasswordHint;
    @Bind(R.id.password2_hint)
    TextInputLayout mPassword2Hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.app_name), false);

        mProfileForm = inflater.inflate(R.layout.fragment_form_register, container, false);
        // The views must be bound before any text or hint is set, or the fields are still null.
        ButterKnife.bind(this, mProfileForm);

        mFormTitle.setText(ResourceManager.getString(R.string.profile_form_title));
        mFormDescription.setText(ResourceManager.getString(R.string.profile_form_description));
        mRegisterButton.setText(ResourceManager.getString(R.string.profile_form_button_create));

        // Called before the setHint calls, each of which pairs an input with a field key such as
        // "name" or "email".
        getRequiredFields();

        setHint(mNameHint, "name", R.string.profile_form_user_name);
        setHint(mInfoHint, "info", R.string.profile_form_user_description);
        setHint(mCompanyNameHint, "company_name", R.string.profile_form_company_name);
        setHint(mJobTitleHint, "job_title", R.string.profile_form_user_job);
        setHint(mPhoneHint, "phone", R.string.profile_form_user_phone);
        setHint(mEmailHint, "email", R.string.profile_form_user_email);
        setHint(mPasswordHint, "password", R.string.profile_form_user_password);
        // The confirmation password gets its hint directly from the string resource, without a
        // field key.
        mPassword2Hint.setHint(ResourceManager.getString(R.string.profile_form_user_password2));

        configFields();

        configButtonsListener();

        return mProfileForm;
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        // Finishing the host activity first means MainActivity replaces the login flow rather than
        // stacking on top of it.
        getActivity().finish();
        startActivity(new Intent().setClass(getActivity(), MainActivity.class));
    }
}
