/*
 * Fills RestrictedFormRegisterFragment's eleven view fields from the registration layout and
 * clears them on unbind; ButterKnife picks this binder by the target class name. bind takes the
 * title and description texts, the register button and eight TextInputLayout wrappers, one per
 * form field including both password entries. Each lookup uses the same id as the field's @Bind
 * annotation.
 */
package net.lanranor.appgrade.restricted;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class RestrictedFormRegisterFragment$$ViewBinder<T extends RestrictedFormRegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair finds the view by id, failing with the quoted field description when it is missing,
   * then casts it to the field type, failing on a mismatch. For example, if password2_hint is
   * absent, the last lookup fails and mPassword2Hint is never set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_form_title, "field 'mFormTitle'");
    target.mFormTitle = finder.castView(view, R.id.profile_form_title, "field 'mFormTitle'");
    view = finder.findRequiredView(source, R.id.profile_form_description, "field 'mFormDescription'");
    target.mFormDescription = finder.castView(view, R.id.profile_form_description, "field 'mFormDescription'");
    view = finder.findRequiredView(source, R.id.registerButton, "field 'mRegisterButton'");
    target.mRegisterButton = finder.castView(view, R.id.registerButton, "field 'mRegisterButton'");
    view = finder.findRequiredView(source, R.id.name_hint, "field 'mNameHint'");
    target.mNameHint = finder.castView(view, R.id.name_hint, "field 'mNameHint'");
    view = finder.findRequiredView(source, R.id.info_hint, "field 'mInfoHint'");
    target.mInfoHint = finder.castView(view, R.id.info_hint, "field 'mInfoHint'");
    view = finder.findRequiredView(source, R.id.company_name_hint, "field 'mCompanyNameHint'");
    target.mCompanyNameHint = finder.castView(view, R.id.company_name_hint, "field 'mCompanyNameHint'");
    view = finder.findRequiredView(source, R.id.jobtitle_hint, "field 'mJobTitleHint'");
    target.mJobTitleHint = finder.castView(view, R.id.jobtitle_hint, "field 'mJobTitleHint'");
    view = finder.findRequiredView(source, R.id.phone_hint, "field 'mPhoneHint'");
    target.mPhoneHint = finder.castView(view, R.id.phone_hint, "field 'mPhoneHint'");
    view = finder.findRequiredView(source, R.id.email_hint, "field 'mEmailHint'");
    target.mEmailHint = finder.castView(view, R.id.email_hint, "field 'mEmailHint'");
    view = finder.findRequiredView(source, R.id.password_hint, "field 'mPasswordHint'");
    target.mPasswordHint = finder.castView(view, R.id.password_hint, "field 'mPasswordHint'");
    // The second password wrapper gets no key-based hint in the fragment, yet it must exist in the
    // layout like the others.
    view = finder.findRequiredView(source, R.id.password2_hint, "field 'mPassword2Hint'");
    target.mPassword2Hint = finder.castView(view, R.id.password2_hint, "field 'mPassword2Hint'");
  }

  /**
   * Sets all eleven fields back to null so the fragment keeps no views from a discarded layout.
   */
  @Override public void unbind(T target) {
    target.mFormTitle = null;
    target.mFormDescription = null;
    target.mRegisterButton = null;
    target.mNameHint = null;
    target.mInfoHint = null;
    target.mCompanyNameHint = null;
    target.mJobTitleHint = null;
    target.mPhoneHint = null;
    target.mEmailHint = null;
    target.mPasswordHint = null;
    target.mPassword2Hint = null;
  }
}
