/*
 * Chain of ResponseHandlers for one request, starting with a StringHandler. first receives the raw
 * answer, and ResponseHandler.then moves last so that callers attach to the end of the chain.
 * dispatch turns any exception a handler throws into a failure on that same handler.
 */
package com.talrato.moment.sdk;

import com.talrato.moment.sdk.callback.StringHandler;

public class Pipeline {
  private final RequestBuilder request;
  ResponseHandler first, last;

  public Pipeline(RequestBuilder req) {
    this.request = req;

    first = new StringHandler(this);
    last = first;
  }

  public RequestBuilder getRequest() {
    return request;
  }

  public ApiClient getClient() {
    return request.service;
  }

  public <T> ResponseHandler<T> getFirst() {
    return (ResponseHandler<T>) first;
  }

  public <T> ResponseHandler<T> getLast() {
    return (ResponseHandler<T>) last;
  }

  public <T> void dispatch(ResponseHandler<T> handler, T response) {
    if (handler != null) {
      try {
        handler.onResult(response);
      } catch (Exception ex) {
        ex.printStackTrace();
        handler.failWith(new ResponseException(ex));
      }
    }
  }

  public <T> void dispatchError(ResponseHandler<T> handler, ResponseException error) {
    if (handler != null) {
      handler.failWith(error);
    }
  }
}
