package com.talrato.moment.ui.invite;

import android.view.View;

import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;

/**
 * The phone number page's OK button: the dialling code and the number become the user's phone,
 * as the invite's phone page keeps it, and the page closes; with no number it just closes.
 */
class PhoneOkClickListener implements View.OnClickListener {
  private final EnterPhoneNumberPage page;

  PhoneOkClickListener(EnterPhoneNumberPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    ScreenUtil.hideKeyboard(v);
    String number = page.phoneNumberEdit.getText().toString().trim();
    if (number.isEmpty()) {
      FragmentHelper.popBackStack(page.getActivity());
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
      AlertBuilder.showNetworkError(v.getContext());
      return;
    }
    LoadingDialog.show(v.getContext());
    User user = UserSession.getCurrentUser();
    user.profile.put(ProfileKey.COUNTRY_CODE, page.countryCodeView.getText().toString());
    user.profile.put(ProfileKey.PHONE, number);
    ServiceLocator.from(page.getActivity()).userApi.verifyPhone(user, forced -> {
      LoadingDialog.dismiss();
      page.runOnUi(() -> FragmentHelper.popBackStack(page.getActivity()));
    });
  }
}
