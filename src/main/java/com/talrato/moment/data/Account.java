package com.talrato.moment.data;

import com.talrato.moment.base.UserSession;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.Profile;
import com.talrato.moment.sdk.model.User;

/**
 * The signed-in user's account as the older pages read it: its id, the phone on its profile (the
 * dialling code and the number) and its points, from AccountStore and UserSession.
 */
public class Account {

  public String getUserId() {
    return UserSession.getUserId();
  }

  private static Profile profile() {
    User user = AccountStore.getCurrentUser();
    return user != null && user.profile != null ? user.profile : new Profile();
  }

  /** The dialling code of the account's phone ("" when it has none). */
  public String getCountryCode() {
    String code = profile().countryCode;
    return code != null ? code : "";
  }

  public String getPhoneNumber() {
    String phone = profile().phone;
    return phone != null ? phone : "";
  }

  /** The user's points. */
  public long getCredits() {
    return UserSession.credits;
  }
}
