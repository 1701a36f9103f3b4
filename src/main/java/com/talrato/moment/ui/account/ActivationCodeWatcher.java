package com.talrato.moment.ui.account;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrato.moment.util.ScreenUtil;

/** The phone activation's code field: Activate can be pressed once it holds a code. */
class ActivationCodeWatcher implements TextWatcher {
  private final AccountActivatePhonePage page;

  ActivationCodeWatcher(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    ScreenUtil.setEnabled(page.button, s.toString().trim().length() > 0);
  }
}
