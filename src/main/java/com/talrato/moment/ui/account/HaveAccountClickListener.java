package com.talrato.moment.ui.account;

import android.view.View;

import com.talrato.moment.util.FragmentHelper;

/** The account page's "Already have an account?": the log-in page opens. */
class HaveAccountClickListener implements View.OnClickListener {
  private final AccountPage page;

  HaveAccountClickListener(AccountPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    FragmentHelper.push(page.getActivity(), new AccountLoginPage());
  }
}
