/*
 * A failure passed along a Pipeline, wrapping a cause or a message and optionally a payload such
 * as an ErrorResponse. getPayload casts the payload to whatever type the caller asks for.
 */
package com.talrato.moment.sdk;

public class ResponseException extends Exception {
  private Object payload;

  public ResponseException(Throwable e) {
    super(e);
  }

  public ResponseException(String message) {
    super(message);
  }

  public ResponseException(String message, ErrorResponse payload) {
    super(message);
    this.payload = payload;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  public <T> T getPayload() {
    return (T) payload;
  }
}
