package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.EditText;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.util.AccountApi;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserManager;

/**
 * The phone activation's Activate button: the code typed is sent with the phone it went to, and
 * the answer (0 when activated, else the failure's code) goes to the page's activation callback.
 */
class ActivatePhoneButtonClickListener implements View.OnClickListener {
  private final AccountActivatePhonePage page;

  ActivatePhoneButtonClickListener(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    ScreenUtil.hideKeyboard(v);
    String code = ((EditText) page.findView(R.id.account_activate_phone_page_edittext)).getText().toString().trim();
    String[] phone = phoneOf(page);
    final ActivatePhoneCallback callback = new ActivatePhoneCallback(page);
    AccountApi.activatePhone(phone[0], phone[1], code).enqueue(new ApiCallback2<Integer>() {
      @Override
      public void onSuccess(Integer result) {
        page.runOnUi(() -> callback.onValue(result));
      }

      @Override
      public void onFailure(ResponseException e) {
        super.onFailure(e);
        page.runOnUi(() -> callback.onValue(-1));
      }
    });
  }

  /** The dialling code and the phone that the page's code went to, as its description tells them. */
  static String[] phoneOf(AccountActivatePhonePage page) {
    if (UserManager.getProfile().id.isEmpty()) {
      return new String[] {page.getArguments().getString("code", ""), page.getArguments().getString("phone", "")};
    }
    return new String[] {Talrato.app.account.getCountryCode(), Talrato.app.account.getPhoneNumber()};
  }
}
