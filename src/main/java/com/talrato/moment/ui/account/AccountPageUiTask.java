package com.talrato.moment.ui.account;

import com.talrato.moment.util.FragmentHelper;

/** The account page's start, on the UI thread: the sign-up by phone opens. */
class AccountPageUiTask implements Runnable {
  private final AccountPage page;

  AccountPageUiTask(AccountPage page) {
    this.page = page;
  }

  @Override
  public void run() {
    if (page.isAdded()) FragmentHelper.push(page.getActivity(), new AccountSignupPhonePage());
  }
}
