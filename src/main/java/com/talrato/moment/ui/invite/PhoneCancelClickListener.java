package com.talrato.moment.ui.invite;

import android.view.View;

import com.talrato.moment.util.FragmentHelper;

/** The phone number page's cancel button: the page closes with nothing kept. */
class PhoneCancelClickListener implements View.OnClickListener {
  private final EnterPhoneNumberPage page;

  PhoneCancelClickListener(EnterPhoneNumberPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    FragmentHelper.popBackStack(page.getActivity());
  }
}
