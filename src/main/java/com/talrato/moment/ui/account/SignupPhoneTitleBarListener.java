package com.talrato.moment.ui.account;

import android.view.View;

/** The phone sign-up's back button: leaves the page as the back key does. */
class SignupPhoneTitleBarListener implements View.OnClickListener {
  private final AccountSignupPhonePage page;

  SignupPhoneTitleBarListener(AccountSignupPhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    page.consumesBackPress();
  }
}
