/*
 * Wires the page's view fields to views in its layout and clears them again. The constructor looks
 * up each view by id and type and fails if one is missing or of another type. unbind nulls every
 * field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.android.material.textfield.TextInputLayout;

public class AccountForgetPasswordPage_ViewBinding implements Unbinder {
  private AccountForgetPasswordPage target;

  public AccountForgetPasswordPage_ViewBinding(AccountForgetPasswordPage target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    target.mLoginIdInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_loginid, "field 'mLoginIdInputLayout'", TextInputLayout.class);
    target.mLoginIdInput = Utils.findRequiredViewAsType(source, R.id.input_loginid, "field 'mLoginIdInput'", EditText.class);
    target.mResetButton = Utils.findRequiredViewAsType(source, R.id.button_reset_passwd, "field 'mResetButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Copying target into a local before clearing the field lets the nulling below still reach the
    // page.
    AccountForgetPasswordPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mLoginIdInputLayout = null;
    target.mLoginIdInput = null;
    target.mResetButton = null;
  }
}
