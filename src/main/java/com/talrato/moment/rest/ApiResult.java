package com.talrato.moment.rest;

/**
 * The failure of an older account call, by the server's code (1 an unknown email, 2 a wrong
 * password, 18 a wrong confirmation code, 20 an account signed in elsewhere); a call that worked
 * answers null.
 */
public class ApiResult {
  public int code;

  public ApiResult(int code) {
    this.code = code;
  }
}
