package com.talrato.moment.ui.account;

import android.view.View;

/** The phone activation's back button: leaves the page as the back key does. */
class ActivatePhoneTitleBarListener implements View.OnClickListener {
  private final AccountActivatePhonePage page;

  ActivatePhoneTitleBarListener(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    page.consumesBackPress();
  }
}
