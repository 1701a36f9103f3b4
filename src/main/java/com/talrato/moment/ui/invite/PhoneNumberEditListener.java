/*
 * Done and cancel end the same way: each only hides the keyboard from the field and leaves the
 * typed text as it is.
 */
package com.talrato.moment.ui.invite;

import android.widget.EditText;

import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedEditText;

/** The phone number field's done and cancel keys: the keyboard goes. */
class PhoneNumberEditListener implements AdaptedEditText.OnEditListener {
  private final EnterPhoneNumberPage page;

  PhoneNumberEditListener(EnterPhoneNumberPage page) {
    this.page = page;
  }

  @Override
  public void onEditDone(EditText view) {
    ScreenUtil.hideKeyboard(view);
  }

  @Override
  public void onEditCancel(EditText view) {
    // Cancel clears or restores nothing, so the number typed so far stays in the field.
    ScreenUtil.hideKeyboard(view);
  }
}
