package com.talrato.moment.service.core;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;

/**
 * The older pages' calls on the signed-in user's account, on the newer users paths of sdk/api.
 */
public class UserCalls {

  /**
   * Makes the phone of the user's profile (its country code and number) the account's phone
   * (users/update); the callback hears, once the call has ended, whether it was forced (never).
   */
  public void verifyPhone(User user, final ResultCallback<Boolean> callback) {
    com.talrato.moment.sdk.model.User account = AccountStore.getCurrentUser();
    account.profile.countryCode = user.profile.get(ProfileKey.COUNTRY_CODE);
    account.profile.phone = user.profile.get(ProfileKey.PHONE);
    UserApi.updateProfile(account).then(new ResponseHandler<Object>() {
      @Override
      public void onResult(Object result) {
        callback.onResult(false);
      }

      @Override
      public void failWith(ResponseException e) {
        e.printStackTrace();
        callback.onResult(false);
      }
    });
  }
}
