/*
 * Connects an AccountSignUpPage to its inflated layout with ButterKnife. The constructor finds
 * each required view by id, casts it and stores it in the page's fields, and unbind later sets
 * those eight fields back to null. No click listeners are attached here, since the page sets its
 * own in onFragmentCreated.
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

public class AccountSignUpPage_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call finds it null and throws.
   */
  private AccountSignUpPage target;

  public AccountSignUpPage_ViewBinding(AccountSignUpPage target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted description if the id is missing from the
    // layout or the view is not of the given type.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    target.mEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'mEmailInputLayout'", TextInputLayout.class);
    target.mUserIdInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_userid, "field 'mUserIdInputLayout'", TextInputLayout.class);
    target.mPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'mPasswordInputLayout'", TextInputLayout.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mEmailInput'", EditText.class);
    target.mUserIdInput = Utils.findRequiredViewAsType(source, R.id.input_userid, "field 'mUserIdInput'", EditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPasswordInput'", EditText.class);
    target.mGetStartedButton = Utils.findRequiredViewAsType(source, R.id.button_get_started, "field 'mGetStartedButton'", Button.class);
  }

  @Override
  public void unbind() {
    AccountSignUpPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mEmailInputLayout = null;
    target.mUserIdInputLayout = null;
    target.mPasswordInputLayout = null;
    target.mEmailInput = null;
    target.mUserIdInput = null;
    target.mPasswordInput = null;
    target.mGetStartedButton = null;
  }
}
