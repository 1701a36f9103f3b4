/*
 * Holds the shared state for REST calls: the current API key and Authorization value that each new
 * RequestBuilder reads, a background HandlerThread whose Handler runs retries and deferred errors,
 * and a thread pool that hands decrypted answers to response handlers. The key and authorization
 * can be swapped with the setters and restored with resetToDefaults.
 */
package com.talrato.moment.sdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.talrato.moment.sdk.callback.ErrorHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiClient {
  public static final String TAG = "d";

  private final HandlerThread thread;
  final Handler handler;
  final ExecutorService executor;
  /**
   * apiKey is read once by each RequestBuilder when it is built, and authorization is read when
   * the request is executed.
   */
  String apiKey, authorization;
  final String defaultApiKey;

  private ErrorListener errorListener;

  public static ApiClient create(String name) {
    return new ApiClient(name, TalratoLib.getRestApiKey());
  }

  private ApiClient(String name, String apiKey) {
    this.apiKey = apiKey;
    this.defaultApiKey = apiKey;

    thread = new HandlerThread(name);
    thread.start();

    handler = new Handler(thread.getLooper());
    // The pool size equals the processor count, so that many answers can be handed on at once.
    executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public void resetToDefaults() {
    apiKey = defaultApiKey;
    authorization = "";
  }

  public RequestBuilder newRequest(String host, String path) {
    return new RequestBuilder(this, host, path);
  }

  public void setErrorListener(ErrorListener listener) {
    this.errorListener = listener;
  }

  public ErrorListener getErrorListener() {
    return errorListener;
  }
  
  public static <T> ResponseHandler<T> error(Throwable e) {
    ErrorHandler<T> pipe = new ErrorHandler<>(e);
    pipe.setPipeline(new Pipeline(null));
    pipe.onResult(null);
    return pipe;
  }

  public interface ErrorListener {
    void onError(ErrorResponse error);
  }
}
