package com.talrato.moment.rest.api;

import com.talrato.moment.sdk.api.AccountApi;

/**
 * The older account pages' email call, on the newer accounts path of sdk/api.
 */
public class AccountRest {

  /** Registers the email as the user's (accounts/reg_email); an email taken already fails the call. */
  public static ApiCall<Boolean> registerEmail(String email) {
    return new ApiCall<>(AccountApi.registerEmail(email));
  }
}
