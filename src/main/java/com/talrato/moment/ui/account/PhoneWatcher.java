package com.talrato.moment.ui.account;

import android.widget.Button;

/** The phone sign-up's phone field: the same rule as the name field's, on the same button. */
class PhoneWatcher extends NameWatcher {

  PhoneWatcher(AccountSignupPhonePage page, Button button) {
    super(page, button);
  }
}
