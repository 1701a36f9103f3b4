/*
 * Keeps a throwable given at construction and, whatever result arrives later, fails with that same
 * stored exception.
 */
package com.talrato.moment.sdk.callback;

import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

public class ErrorHandler<T> extends ResponseHandler<T> {
  private final ResponseException error;

  public ErrorHandler(Throwable t) {
    this.error = new ResponseException(t);
  }

  @Override
  public void onResult(T r) {
    fail(error);
  }
}
