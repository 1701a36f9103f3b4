package com.talrato.moment.util;

import android.content.Context;

/**
 * The older account pages' checks of what a user types: an email address, a password (six
 * characters at least, as the sign-up and password pages ask) and a nickname (no reserved word).
 */
public class Validator {

  public static boolean isValidEmail(String email) {
    return CommonUtils.isValidEmail(email);
  }

  public static boolean isValidPassword(String password) {
    return password != null && password.length() >= 6;
  }

  public static boolean isIllegalNickname(Context context, String nickname) {
    return UserUtils.containsReservedWord(context, nickname);
  }
}
