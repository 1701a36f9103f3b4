package com.talrato.moment.ui.invite;

import android.view.View;

import com.talrato.moment.util.ScreenUtil;

/** The phone number field: the keyboard goes when the field loses the focus. */
class PhoneNumberFocusListener implements View.OnFocusChangeListener {
  private final EnterPhoneNumberPage page;

  PhoneNumberFocusListener(EnterPhoneNumberPage page) {
    this.page = page;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) ScreenUtil.hideKeyboard(v);
  }
}
