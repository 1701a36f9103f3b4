package com.talrato.moment.framework.iab;

/**
 * The outcome of an in-app billing request: the billing service's response code and a message
 * that says what it means.
 */
public class IabResult {
  final int response;
  final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }
}
