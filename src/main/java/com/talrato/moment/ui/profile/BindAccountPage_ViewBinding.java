/*
 * Connects the page's input fields to views in the inflated layout. The constructor looks each one
 * up by id and assigns it to the page, failing if it is absent or of another type, and unbind sets
 * them back to null.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.textfield.TextInputLayout;

public class BindAccountPage_ViewBinding implements Unbinder {
  private BindAccountPage target;

  public BindAccountPage_ViewBinding(BindAccountPage target, View source) {
    this.target = target;

    target.userIdInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_userid, "field 'userIdInputLayout'", TextInputLayout.class);
    target.userIdInput = Utils.findRequiredViewAsType(source, R.id.input_userid, "field 'userIdInput'", EditText.class);
  }

  @Override
  public void unbind() {
    BindAccountPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIdInputLayout = null;
    target.userIdInput = null;
  }
}
