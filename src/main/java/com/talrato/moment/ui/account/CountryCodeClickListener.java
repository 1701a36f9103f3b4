package com.talrato.moment.ui.account;

import android.view.View;

import com.talrato.moment.ui.invite.CountryCodeDialog;

/** The phone sign-up's dialling code: a tap picks the country whose code it shows. */
class CountryCodeClickListener implements View.OnClickListener {
  private final AccountSignupPhonePage page;

  CountryCodeClickListener(AccountSignupPhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    CountryCodeDialog.show(v.getContext(), page.countryCodeView, page.phoneField);
  }
}
