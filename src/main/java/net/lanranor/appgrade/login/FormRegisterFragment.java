/*
 * Runs a form that either registers a new account or edits the stored participant's profile,
 * choosing the mode by whether a user id is already stored. onCreate fixes the mode and event
 * slug; onCreateView builds the form, loads the required-field keys, marks those hints with an
 * asterisk and, when editing, prefills the fields. The register button hides the keyboard and
 * calls connect, which copies the field text into a PersonBody inside a User, checks it in a fixed
 * order, then either calls doRequest or opens a warning dialog. mRequiredField and mEventSlug are
 * read by hint building, validation and message lookup, so both must be set before the view is
 * built.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

public class FormRegisterFragment extends FormCallbackFragment {

    /**
     * Argument key whose value, when present, overrides the application's current event slug for
     * every resource and config lookup in this form.
     */
    protected static final String EVENT_SLUG = "event_slug";
    protected View mProfileForm;
    protected List<String> mRequiredField;
    protected boolean mIsEditing;
    private Long mPersonId;
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPersonId = User.getParticipantId();
        mUserId = User.getUserId();
        // TextUtils.isEmpty is true for both null and "", so a missing user id means a new
        // registration and any non-empty id means editing.
        mIsEditing = !TextUtils.isEmpty(mUserId);
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getTitle("login", mEventSlug));

        // Inflate the layout for this fragment
        mProfileForm = inflater.inflate(R.layout.fragment_form_register, container, false);

        ((TextView) mProfileForm.findViewById(R.id.profile_form_title)).setText(ResourceManager.getString(R.string.profile_form_title, mEventSlug));
        ((TextView) mProfileForm.findViewById(R.id.profile_form_description)).setText(ResourceManager.getString(R.string.profile_form_description, mEventSlug));
        ((Button) mProfileForm.findViewById(R.id.registerButton)).setText(ResourceManager.getString(R.string.profile_form_button_create, mEventSlug));

        // Must run before the setHint calls below, because setHint reads mRequiredField to decide
        // on the asterisk.
        getRequiredFields();

        setHint((TextInputLayout) mProfileForm.findViewById(R.id.name_hint), "name", R.string.profile_form_user_name);
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.info_hint), "info", R.string.profile_form_user_description);
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.company_name_hint), "company_name", R.string.profile_form_company_name);
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.jobtitle_hint), "job_title", R.string.profile_form_user_job);
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.phone_hint), "phone", R.string.profile_form_user_phone);
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.email_hint), "email", R.string.profile_form_user_email);
        // The confirmation field set next has no config key, so it never gets an asterisk; it is
        // checked only by isPasswordCorrect.
        setHint((TextInputLayout) mProfileForm.findViewById(R.id.password_hint), "password", R.string.profile_form_user_password);
        ((TextInputLayout) mProfileForm.findViewById(R.id.password2_hint)).setHint(ResourceManager.getString(R.string.profile_form_user_password2));

        configFields();
        configButtonsListener();

        return mProfileForm;
    }

    /**
     * In create mode email and password are always required, whatever the config says; the
     * contains checks keep each key from being added twice. In edit mode the config list is used
     * as returned.
     */
    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);
        if(!mIsEditing) {
            if(!mRequiredField.contains("email")) {
                mRequiredField.add("email");
            }
            if(!mRequiredField.contains("password")) {
                mRequiredField.add("password");
            }
        }
    }

    /**
     * Appends " *" when key is in mRequiredField; for example, if "phone" is required, the phone
     * hint becomes its event-specific text followed by " *".
     */
    protected void setHint(TextInputLayout textInput, String key, int resourceText) {
        String nameHint = ResourceManager.getString(resourceText, mEventSlug);

        if(mRequiredField.contains(key)) {
            nameHint += " *";
        }

        textInput.setHint(nameHint);
    }

    /**
     * Editing sends no password, so both password fields are hidden and the rest are filled from
     * the participant stored under mPersonId.
     */
    protected void configFields(){
        if(mIsEditing) {
            mProfileForm.findViewById(R.id.passwordEditText).setVisibility(View.GONE);
            mProfileForm.findViewById(R.id.passwordEditText2).setVisibility(View.GONE);

            Person participantFull = Person.retrieveData(mPersonId);

            ((EditText) mProfileForm.findViewById(R.id.nameEditText)).setText(participantFull.getName());
            ((EditText) mProfileForm.findViewById(R.id.infoEditText)).setText(participantFull.getInfo());
            ((EditText) mProfileForm.findViewById(R.id.companyNameEditText)).setText(participantFull.getCompanyName());
            ((EditText) mProfileForm.findViewById(R.id.jobtitleEditText)).setText(participantFull.getJobTitle());
            ((EditText) mProfileForm.findViewById(R.id.phoneEditText)).setText(participantFull.getPhone());
            ((EditText) mProfileForm.findViewById(R.id.emailEditText)).setText(participantFull.getMail());
        }
    }

    protected void configButtonsListener() {
        Button registerButton = (Button) mProfileForm.findViewById(R.id.registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and then runs all validation and submission through connect.
                KeyboardResources.hideKeyboard(getActivity());
                connect();
            }
        });
    }

    /**
     * Reads every field through the activity's view tree, fills a PersonBody with fixed meeting
     * availability 1 and type "participant", and stores the company name in its meta object.
     */
    private void connect() {
        User user = new User();
        PersonBody participant = new PersonBody();

        participant.setName(((EditText) getActivity().findViewById(R.id.nameEditText)).getText().toString());
        participant.setInfo(((EditText) getActivity().findViewById(R.id.infoEditText)).getText().toString());
        participant.setJobTitle(((EditText) getActivity().findViewById(R.id.jobtitleEditText)).getText().toString());
        participant.setPhone(((EditText) getActivity().findViewById(R.id.phoneEditText)).getText().toString());
        participant.setEmail(((EditText) getActivity().findViewById(R.id.emailEditText)).getText().toString());
        participant.setIsAvailableForMeeting(1);
        participant.setType("participant");

        PersonBody.Meta meta = participant.getMeta();
        meta.setCompanyName(((EditText) getActivity().findViewById(R.id.companyNameEditText)).getText().toString());

        participant.setMeta(meta);
        user.setPerson(participant);

        // Editing attaches both stored ids so the request refers to the existing records;
        // registering uses the email text as the user name and sends the typed password.
        if(mIsEditing) {
            participant.setId(mPersonId);
            user.setId(mUserId);
        } else {
            user.setName(((EditText) getActivity().findViewById(R.id.emailEditText)).getText().toString());
            user.setPassword(((EditText) getActivity().findViewById(R.id.passwordEditText)).getText().toString());
        }

        // Only the first failed check opens a dialog. Create mode checks in the order password
        // match, email format, required fields; edit mode skips the password check.
        if(mIsEditing) {
            if(EmailValidator.isInvalid(participant.getEmail())){
                showIncorrectMail();
            }
            else if (isRequiredDataFilled()) {
                doRequest(user);
            } else {
                showWarningDialog();
            }
        } else {
            if(!isPasswordCorrect(user.getPassword())){
                showIncorrectPassword();
            }
            else if(EmailValidator.isInvalid(participant.getEmail())){
                showIncorrectMail();
            }
            else if (isRequiredDataFilled()) {
                doRequest(user);
            } else {
                showWarningDialog();
            }
        }
    }

    /**
     * Exact, case-sensitive match with the confirmation field. Two empty strings match, so an
     * empty password passes here and is rejected only by the required-field check, since
     * "password" is always required when registering.
     */
    private boolean isPasswordCorrect(String password1) {
        String password2 = ((EditText) getActivity().findViewById(R.id.passwordEditText2)).getText().toString();
        return password1.equals(password2);
    }

    private boolean isRequiredDataFilled() {
        boolean isFilled = true;
        // Keys with no matching field (null from getEditTextFieldByName) are skipped. The loop
        // stops at the first empty field: with ["name","email"] and an empty name it returns false
        // without reading email. An empty list returns true.
        for (String value : mRequiredField) {
            EditText editText = getEditTextFieldByName(value);
            if (editText != null) {
                isFilled = !TextUtils.isEmpty(editText.getText());
                if (!isFilled){
                    break;
                }
            }
        }

        return isFilled;
    }

    /**
     * Maps a config key to its input in mProfileForm; any key not listed here returns null.
     */
    private EditText getEditTextFieldByName(String value) {
        EditText editTextField = null;

        switch (value) {
            case "name":
                editTextField = (EditText) mProfileForm.findViewById(R.id.nameEditText);
                break;
            case "job_title":
                editTextField = (EditText) mProfileForm.findViewById(R.id.jobtitleEditText);
                break;
            case "company_name":
                editTextField = (EditText) mProfileForm.findViewById(R.id.companyNameEditText);
                break;
            case "info":
                editTextField = (EditText) mProfileForm.findViewById(R.id.infoEditText);
                break;
            case "phone":
                editTextField = (EditText) mProfileForm.findViewById(R.id.phoneEditText);
                break;
            case "email":
                editTextField = (EditText) mProfileForm.findViewById(R.id.emailEditText);
                break;
            case "password":
                editTextField = (EditText) mProfileForm.findViewById(R.id.passwordEditText);
                break;
        }

        return editTextField;
    }

    private void showWarningDialog() {
        // Each warning text is looked up for the current event slug and shown without a title.
        openDialog(null, ResourceManager.getString(R.string.login_warning_empty, mEventSlug));
    }

    private void showIncorrectPassword() {
        openDialog(null, ResourceManager.getString(R.string.login_warning_incorrect_password, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_warning_incorrect_mail, mEventSlug));
    }
}
