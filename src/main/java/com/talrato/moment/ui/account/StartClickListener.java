package com.talrato.moment.ui.account;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.util.AccountApi;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;

/**
 * The phone sign-up's Start button: the name is kept on the page's profile, a code is asked for
 * by SMS to the phone, and the activation page opens for it (with the dialling code and the phone).
 */
class StartClickListener implements View.OnClickListener {
  private final AccountSignupPhonePage page;

  StartClickListener(AccountSignupPhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    ScreenUtil.hideKeyboard(v);
    String code = page.countryCodeView.getText().toString();
    String phone = page.phoneField.getText().toString().trim();
    page.profile.name = page.nameField.getText().toString().trim();
    AccountApi.requestPhoneCode(code, phone);

    AccountActivatePhonePage activation = new AccountActivatePhonePage();
    Bundle args = new Bundle();
    args.putString("code", code);
    args.putString("phone", phone);
    activation.setArguments(args);
    FragmentHelper.push(page.getActivity(), activation);
  }
}
