/*
 * One step of a Pipeline: onResult consumes a value, and complete or fail pass the result or error
 * to the next handler. If that happens before then() has linked a next handler, the value is held
 * and then() delivers it when it links one, so an early answer is not lost.
 */
package com.talrato.moment.sdk;

import com.talrato.moment.base.Logger;

import org.json.JSONException;

public abstract class ResponseHandler<T> {
  private static final String TAG = "h";
  protected Pipeline pipeline;
  ResponseHandler<?> next;
  // An answer may come back before the caller has linked the next handler: it waits here for it
  private boolean held;
  private Object heldResult;
  private ResponseException heldError;

  public ResponseHandler() { }
  protected ResponseHandler(Pipeline pipeline) {
    this.pipeline = pipeline;
  }

  public void setPipeline(Pipeline pipeline) {
    this.pipeline = pipeline;
  }

  public Pipeline getPipeline() {
    return pipeline;
  }

  public <R, P> ResponseHandler<R> then(ResponseHandler<P> next) {
    if (next == null) return (ResponseHandler<R>) this; // dead end
    
    next.pipeline = pipeline;
    pipeline.last = next;
    // next is set and held is read under one lock. An answer arriving at the same time is
    // therefore either held and sent below, or it finds next.
    synchronized (this) {
      this.next = next;
      if (!held) return (ResponseHandler<R>) next;
      held = false;
    }
    if (heldError != null) pipeline.dispatchError(next, heldError);
    else pipeline.dispatch((ResponseHandler) next, heldResult);
    return (ResponseHandler<R>) next;
  }

  /** The next handler; while there is none, the result or failure is held for it. */
  private synchronized ResponseHandler<?> nextOrHold(Object result, ResponseException error) {
    if (next == null) {
      held = true;
      heldResult = result;
      heldError = error;
    }
    return next;
  }

  public abstract void onResult(T result) throws JSONException;

  public <R> void complete(R result) {
    complete2(result);
  }

  public <R> void complete2(R result) {
    if (pipeline != null) {
      // complete and complete2 behave alike; without a pipeline the result is dropped and only a
      // warning is logged.
      pipeline.dispatch((ResponseHandler) nextOrHold(result, null), result);
    } else {
      Logger.warn(TAG, "No bound pipeline available to execute complete()");
    }
  }

  public void fail(ResponseException error) {
    if (pipeline != null) {
      pipeline.dispatchError(nextOrHold(null, error), error);
    } else {
      Logger.warn(TAG, "No bound pipeline available to execute error()");
    }
  }

  public void failWith(ResponseException error) {
    fail(error);
  }
}
