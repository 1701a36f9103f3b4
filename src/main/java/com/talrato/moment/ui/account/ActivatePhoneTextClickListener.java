package com.talrato.moment.ui.account;

import android.view.View;

import com.talrato.moment.util.AccountApi;

/** The phone activation's second line: a tap asks for the code by SMS again. */
class ActivatePhoneTextClickListener implements View.OnClickListener {
  private final AccountActivatePhonePage page;

  ActivatePhoneTextClickListener(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    String[] phone = ActivatePhoneButtonClickListener.phoneOf(page);
    AccountApi.requestPhoneCode(phone[0], phone[1]);
  }
}
