/*
 * Turns a Boolean result into a primitive onResult call, and reports any failure as false after
 * printing its stack trace.
 */
package com.talrato.moment.sdk.callback;

import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

public abstract class BooleanHandler extends ResponseHandler<Boolean> {

  @Override
  public void onResult(Boolean r) {
    onResult(r.booleanValue());
  }

  @Override
  public void failWith(ResponseException e) {
    e.printStackTrace();
    onResult(false);
  }

  public abstract void onResult(boolean r);
}
