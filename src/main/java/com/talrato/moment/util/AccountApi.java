package com.talrato.moment.util;

import android.content.Context;

import com.talrato.moment.rest.ApiResult;
import com.talrato.moment.rest.RegisterResult;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.User;

import org.json.JSONObject;

/**
 * The older account pages' account calls, on the newer accounts paths of sdk/api's AccountApi.
 * The email activation and the password reset by a code have no newer path: they fail as a
 * request that reached no server does.
 */
public class AccountApi {

  /** The email that the code activates (no newer path). */
  public static ApiCall<String> activateEmail(String code, String passwordHash) {
    return ApiCall.unanswered("activateEmail");
  }

  /** Changes the password (accounts/chg_pw); a signed-in fm_id account keeps the new hash. */
  public static ApiCall<Boolean> changePassword(String oldPasswordHash, final String newPasswordHash) {
    return new ApiCall<>(com.talrato.moment.sdk.api.AccountApi.changePassword(newPasswordHash).then(new ResponseHandler<Boolean>() {
      @Override
      public void onResult(Boolean changed) {
        if (changed && AccountStore.credentials != null && "fm_id".equals(AccountStore.credentials.accountType)) {
          AccountStore.credentials.password = newPasswordHash;
          AccountStore.saveAccount();
        }
        complete(changed);
      }
    }));
  }

  /** A free user id made from the nickname (accounts/gen_uid). */
  public static ApiCall<String> requestUserId(Context context, String nickname) {
    return new ApiCall<>(com.talrato.moment.sdk.api.AccountApi.generateUserId(nickname).then(new ResponseHandler<JSONObject>() {
      @Override
      public void onResult(JSONObject json) {
        complete(json.optString("uid"));
      }
    }));
  }

  /**
   * Creates the account of the user id and signs it in (accounts/crt_n, then the log-in): the
   * result is null once signed in, else the failure's code.
   */
  public static ApiCall<RegisterResult> register(final Context context, final String userId, final String passwordHash, boolean withEmail) {
    return new ApiCall<>(com.talrato.moment.sdk.api.AccountApi.createAccount(context, userId, "", passwordHash).then(new ResponseHandler<User>() {
      @Override
      public void onResult(User user) {
        RestApiHelper.login(context, "fm_id", userId, passwordHash, "", false).then(new ResponseHandler<ErrorResponse>() {
          @Override
          public void onResult(ErrorResponse error) {
            finish(error == null ? null : new RegisterResult(error.code));
          }
        });
      }

      @Override
      public void failWith(ResponseException e) {
        complete(new RegisterResult(-1));
      }

      private void finish(RegisterResult result) {
        complete(result);
      }
    }));
  }

  /** Sets the password of the email waiting for activation by the code sent to it (no newer path). */
  public static ApiCall<Boolean> resetPasswordByCode(String code, String passwordHash) {
    return ApiCall.unanswered("resetPasswordByCode");
  }

  /** Sets the account's password by the code of a reset and signs in with it (no newer path). */
  public static ApiCall<ApiResult> resetPasswordAndLogin(Context context, String email, String passwordHash, String code, boolean overwrite) {
    return ApiCall.unanswered("resetPasswordAndLogin");
  }

  /** Asks for an activation code by SMS to the phone (no newer path: the newer app signs up by email or device). */
  public static ApiCall<Boolean> requestPhoneCode(String countryCode, String phone) {
    return ApiCall.unanswered("requestPhoneCode");
  }

  /** Activates the phone by the code sent to it: 0 once activated (no newer path). */
  public static ApiCall<Integer> activatePhone(String countryCode, String phone, String code) {
    return ApiCall.unanswered("activatePhone");
  }
}
