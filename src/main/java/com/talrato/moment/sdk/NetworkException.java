/*
 * Carries a non-success HTTP status code, appended to the message as in "Not Found (404)".
 */
package com.talrato.moment.sdk;

public class NetworkException extends Exception {
  private final int statusCode;

  public NetworkException(String message, int statusCode) {
    super(message + " (" + statusCode + ")");
    this.statusCode = statusCode;
  }
}
