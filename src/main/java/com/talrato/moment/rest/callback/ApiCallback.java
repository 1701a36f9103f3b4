package com.talrato.moment.rest.callback;

import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * The older pages' success-or-failure callback of a rest.api call: a result comes to
 * onSuccess(result), then onSuccess() and onResult(true); a failure to onFailure() and
 * onResult(false). A page overrides the steps it needs.
 */
public abstract class ApiCallback<T> extends ResponseHandler<T> {

  @Override
  public void onResult(T result) {
    onSuccess(result);
  }

  public void onSuccess(T result) {
    onSuccess();
  }

  public void onSuccess() {
    onResult(true);
  }

  @Override
  public void failWith(ResponseException e) {
    e.printStackTrace();
    onFailure();
  }

  public void onFailure() {
    onResult(false);
  }

  public void onResult(boolean success) {
  }
}
