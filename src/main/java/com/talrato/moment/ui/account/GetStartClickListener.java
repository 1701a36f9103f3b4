package com.talrato.moment.ui.account;

import android.view.View;

/** The account page's "Start" button: the page's start actions run. */
class GetStartClickListener implements View.OnClickListener {
  private final AccountPage page;

  GetStartClickListener(AccountPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    page.openPhoneSignUp();
  }
}
