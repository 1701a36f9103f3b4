/*
 * Drops the result and any error details, calling onSuccess for a result and onFailure for a
 * failure routed through failWith.
 */
package com.talrato.moment.sdk.callback;

import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

public abstract class VoidHandler extends ResponseHandler<Object> {

  @Override
  public void onResult(Object r) {
    onSuccess();
  }

  @Override
  public void failWith(ResponseException e) {
    onFailure();
  }

  public abstract void onSuccess();
  public abstract void onFailure();
}
