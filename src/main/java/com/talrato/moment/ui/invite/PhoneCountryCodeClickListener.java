package com.talrato.moment.ui.invite;

import android.view.View;

/** The phone number page's dialling code: a tap picks the country whose code it shows. */
class PhoneCountryCodeClickListener implements View.OnClickListener {
  private final EnterPhoneNumberPage page;

  PhoneCountryCodeClickListener(EnterPhoneNumberPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    CountryCodeDialog.show(v.getContext(), page.countryCodeView, page.phoneNumberEdit);
  }
}
