package com.talrato.moment.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The phone activation's profile news: the user's profile came, so the description shows its phone. */
class ActivatePhoneProfileReceiver extends BroadcastReceiver {
  private final AccountActivatePhonePage page;

  ActivatePhoneProfileReceiver(AccountActivatePhonePage page) {
    this.page = page;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (page.isAdded()) page.updateDescription();
  }
}
