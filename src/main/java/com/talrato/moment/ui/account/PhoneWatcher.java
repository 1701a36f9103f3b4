package com.talrato.moment.ui.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.talrato.moment.util.ScreenUtil;

/** The phone sign-up's phone field: Start can be pressed once both the phone and the name hold text. */
class PhoneWatcher implements TextWatcher {
  private final AccountSignupPhonePage page;
  private final Button button;

  PhoneWatcher(AccountSignupPhonePage page, Button button) {
    this.page = page;
    this.button = button;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    ScreenUtil.setEnabled(button, page.phoneField.length() > 0 && page.nameField.length() > 0);
  }
}
