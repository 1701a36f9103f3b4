/*
 * Looks up the email field by id in the inflated layout and assigns it to the page, failing if it
 * is absent or of another type. unbind clears it and throws if it has already been called.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ChangeEmailPage_ViewBinding implements Unbinder {
  private ChangeEmailPage target;

  public ChangeEmailPage_ViewBinding(ChangeEmailPage target, View source) {
    this.target = target;

    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mEmailInput'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangeEmailPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailInput = null;
  }
}
