/*
 * Fills RestrictedFormLoginFragment's eight view fields from a layout and clears them again;
 * ButterKnife looks up this binder by the target class name when the fragment calls
 * ButterKnife.bind. bind looks up each id in the source, casts it to the field's type and assigns
 * it, and unbind sets every field back to null.
 */
package net.lanranor.appgrade.restricted;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.BorderLessButton;

public class RestrictedFormLoginFragment$$ViewBinder<T extends RestrictedFormLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, findRequiredView fails with the quoted field description if the id is absent,
   * and castView fails if the view has the wrong type, so a layout without any of these ids cannot
   * bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, R.id.login_message_description, "field 'mLoginDescription'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    view = finder.findRequiredView(source, R.id.recoverText, "field 'mRecoverPasswordButton'");
    target.mRecoverPasswordButton = finder.castView(view, R.id.recoverText, "field 'mRecoverPasswordButton'");
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    view = finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.emailEditText, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.passwordEditText, "field 'mPassword'");
  }

  /**
   * Drops the references so the fragment stops holding the views of a discarded layout.
   */
  @Override public void unbind(T target) {
    target.mLoginTitle = null;
    target.mLoginDescription = null;
    target.mRegisterButton = null;
    target.mRecoverPasswordButton = null;
    target.mLoginButton = null;
    target.mOverlaid = null;
    target.mEmail = null;
    target.mPassword = null;
  }
}
