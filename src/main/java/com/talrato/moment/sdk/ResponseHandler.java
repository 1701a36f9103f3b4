package com.talrato.moment.sdk;

import com.talrato.moment.base.Logger;

import org.json.JSONException;

public abstract class ResponseHandler<T> {
  private static final String TAG = "h";
  protected Pipeline pipeline;
  ResponseHandler<?> next;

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
    
    this.next = next;
    this.next.pipeline = pipeline;
    pipeline.last = next;
    return (ResponseHandler<R>) this.next;
  }

  public abstract void onResult(T result) throws JSONException;

  public <R> void complete(R result) {
    complete2(result);
  }

  public <R> void complete2(R result) {
    if (pipeline != null) {
      pipeline.dispatch((ResponseHandler) next, result);
    } else {
      Logger.warn(TAG, "No bound pipeline available to execute complete()");
    }
  }

  public void fail(ResponseException error) {
    if (pipeline != null) {
      pipeline.dispatchError(next, error);
    } else {
      Logger.warn(TAG, "No bound pipeline available to execute error()");
    }
  }

  public void failWith(ResponseException error) {
    fail(error);
  }
}
