package com.talrato.moment.rest.api;

import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * An older rest.api call: the newer request (a ResponseHandler chain through MomentApi) whose
 * result or failure goes to the callback handed to enqueue or execute.
 */
public class ApiCall<T> {
  private final ResponseHandler<?> request;

  public ApiCall(ResponseHandler<?> request) {
    this.request = request;
  }

  public void enqueue(ResponseHandler<? super T> callback) {
    request.then(callback);
  }

  public void execute(ResponseHandler<? super T> callback) {
    enqueue(callback);
  }

  /**
   * A call that no server path answers any more: it goes out with no service and fails later, as
   * a request that reached no server does.
   */
  public static <T> ApiCall<T> unanswered(String path) {
    return new ApiCall<>(MomentApi.request("", path).execute());
  }
}
