package com.talrato.moment.ui.account;

import android.view.View;

import com.talrato.moment.util.ScreenUtil;

/** The phone sign-up's name field: the keyboard goes when the field loses the focus. */
class NameFocusListener implements View.OnFocusChangeListener {
  private final AccountSignupPhonePage page;

  NameFocusListener(AccountSignupPhonePage page) {
    this.page = page;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) ScreenUtil.hideKeyboard(v);
  }
}
