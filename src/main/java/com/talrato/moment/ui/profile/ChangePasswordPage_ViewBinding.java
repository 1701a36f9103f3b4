/*
 * Looks up the two password fields and their enclosing input layouts by id in the inflated layout
 * and assigns them to the page, failing if any is absent or of another type. unbind nulls all four
 * and throws if it has already run, because target is cleared the first time.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordPage_ViewBinding implements Unbinder {
  private ChangePasswordPage target;

  public ChangePasswordPage_ViewBinding(ChangePasswordPage target, View source) {
    this.target = target;

    target.mPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'mPasswordInputLayout'", TextInputLayout.class);
    target.mPasswordConfirmInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_password_confirm, "field 'mPasswordConfirmInputLayout'", TextInputLayout.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPasswordInput'", EditText.class);
    target.mPasswordConfirmInput = Utils.findRequiredViewAsType(source, R.id.input_password_confirm, "field 'mPasswordConfirmInput'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangePasswordPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All four references are dropped, so the page keeps none of these views after unbind.
    target.mPasswordInputLayout = null;
    target.mPasswordConfirmInputLayout = null;
    target.mPasswordInput = null;
    target.mPasswordConfirmInput = null;
  }
}
