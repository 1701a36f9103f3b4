package com.talrato.moment.rest.callback;

import com.talrato.moment.base.Logger;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * The older pages' result callback of a rest.api call: onResult hands the result to onSuccess, and
 * a failure (of the request, or thrown by onSuccess) comes to onFailure, then onError. A page
 * overrides the steps it needs.
 */
public abstract class ApiCallback2<T> extends ResponseHandler<T> {
  private static final String TAG = "ApiCallback2";

  @Override
  public void onResult(T result) {
    try {
      onSuccess(result);
    } catch (Exception e) {
      onFailure(new ResponseException(e));
    }
  }

  public void onSuccess(T result) throws Exception {
  }

  @Override
  public void failWith(com.talrato.moment.sdk.ResponseException e) {
    onFailure(ApiCallback2.toResponseException(e));
  }

  public void onFailure(ResponseException e) {
    onError(e);
  }

  /** Hands the result on as a call's own result would come (a page's stand-in for a failed call). */
  public void deliverResult(T result) {
    onResult(result);
  }

  public void onError(ResponseException e) {
    Logger.warn(TAG, "request failed: " + e);
  }

  /** The newer request's failure under the older exception type; its payload goes along as the event. */
  public static ResponseException toResponseException(com.talrato.moment.sdk.ResponseException e) {
    ResponseException re = new ResponseException(e.getCause() != null ? e.getCause() : e);
    re.setEvent(e.getPayload());
    return re;
  }
}
