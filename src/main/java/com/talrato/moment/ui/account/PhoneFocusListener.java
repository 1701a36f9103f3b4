package com.talrato.moment.ui.account;

import android.view.View;

import com.talrato.moment.util.ScreenUtil;

/** The phone sign-up's phone field: the keyboard goes when the field loses the focus. */
class PhoneFocusListener implements View.OnFocusChangeListener {
  private final AccountSignupPhonePage page;

  PhoneFocusListener(AccountSignupPhonePage page) {
    this.page = page;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) ScreenUtil.hideKeyboard(v);
  }
}
