/*
 * Connects the edit field and send button of a UserInputView by id, and later nulls both fields so
 * the binding can be released once.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class UserInputView_ViewBinding implements Unbinder {
  private UserInputView target;

  public UserInputView_ViewBinding(UserInputView target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws at bind time.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'mEditText'", AppEditText.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.button_send, "field 'mSendButton'", Button.class);
  }

  @Override
  public void unbind() {
    UserInputView target = this.target;
    // Calling `unbind` again throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSendButton = null;
  }
}
