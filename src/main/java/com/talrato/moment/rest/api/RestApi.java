package com.talrato.moment.rest.api;

import com.talrato.moment.sdk.api.AccountApi;

/**
 * The older account pages' password call, on the newer accounts path of sdk/api.
 */
public class RestApi {

  /** Sends the email a password reset (accounts/rest_pw); an unknown email fails the call. */
  public static ApiCall<Boolean> resetPassword(String email) {
    return new ApiCall<>(AccountApi.resetPassword(email));
  }
}
