package com.talrato.moment.rest;

/**
 * Why an account was not registered: the code of the failure (the older register call answers
 * null when it was).
 */
public class RegisterResult {
  public final int code;

  public RegisterResult(int code) {
    this.code = code;
  }
}
