/*
 * Turns the activation result into feedback on the page, and does nothing once the page is
 * detached.
 */
package com.talrato.moment.ui.account;

import com.talrato.moment.R;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AlertBuilder;

/** The phone activation's answer: 0, activated, closes the page; any other code tells it failed. */
class ActivatePhoneCallback implements ValueCallback<Integer> {
  private final AccountActivatePhonePage page;

  ActivatePhoneCallback(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override
  public void onValue(Integer code) {
    // The result arrives asynchronously and may come after the page has left its activity, when
    // getActivity would give no host for the toast or alert.
    if (!page.isAdded()) return;
    // Null and every nonzero value, including the -1 the Activate button's listener sends on a
    // request failure, go to the alert; checking null first avoids unboxing it.
    if (code != null && code == 0) {
      ToastHelper.show(page.getActivity(), R.string.phone_activated);
      page.consumesBackPress();
    } else {
      AlertBuilder.create(page.getActivity()).withMessage(R.string.phone_activate_failed).withOkButton().display();
    }
  }
}
