/*
 * Builds and sends one encrypted REST call. Fluent setters collect query parameters, a JSON body,
 * paging, key choice and retry settings. executeRaw then adds the Authorization header, encrypts
 * the body with the chosen key, appends the query string and sends the call through RecyclingPool.
 * An answer is an 8-hex-digit length followed by Base64 cipher text; it is decrypted and handed to
 * the Pipeline's first handler, either directly for high-priority calls or through the client's
 * executor. Transport failures and non-success statuses reach the first handler as
 * ResponseException, the latter after any retries.
 */
package com.talrato.moment.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.talrato.moment.base.Logger;
import com.talrato.moment.base.RecyclingPool;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.callback.JsonHandler;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestBuilder {
  public static final String TAG = ApiClient.class.getSimpleName();
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
  private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
  final ApiClient service;

  private final String path;
  private final Request.Builder requestBuilder = new Request.Builder();
  private final StringBuilder url;
  private final List<Pair<String, String>> queryParams = Lists.newArrayList();

  private Pipeline pipeline;
  private String body;
  /**
   * The same key encrypts the body and decrypts the answer. It starts as the client's current key,
   * so later changes to the client do not affect a builder already made.
   */
  private String key;
  private int retries;
  private long retryDelay;
  private long startTime;
  private boolean authorize = true;
  private boolean logEnabled = true;
  private boolean autoLogin = true;
  private boolean highPriority;

  RequestBuilder(ApiClient client, String host, String path) {
    service = client;
    this.path = path;
    // a service with no endpoint (MomentApi.request logs it) gives no usable URL; send fails it
    this.url = new StringBuilder(String.valueOf(host));
    // The separator is added only when the host lacks one, so "h/api5.0" with "users" gives
    // "h/api5.0/users".
    if (url.charAt(url.length() - 1) != '/') {
      url.append('/');
    }
    url.append(path);

    key = service.apiKey; // default the key to the one in the client on creating
  }

  public RequestBuilder addQueryParam(String key, String value) {
    queryParams.add(new Pair<>(key, value));
    return this;
  }

  public RequestBuilder disableLogging() {
    logEnabled = false;
    return this;
  }

  public RequestBuilder setJsonBody(JSONObject json) {
    body = json.toString();
    return this;
  }

  public RequestBuilder params(JSONObject json) {
    return setJsonBody(json);
  }

  public RequestBuilder withParams(JSONObject json) {
    return setJsonBody(json);
  }

  public RequestBuilder param(String key, String value) {
    return addQueryParam(key, value);
  }

  public RequestBuilder applyPage(Page page) {
    if (page != null) {
      if (page.getSize() > 0)
        addQueryParam("size", String.valueOf(page.getSize()));
      if (page.getValue() != null) {
        // Newer pages send the cursor under the end key and older pages under the start key. For
        // example, Page.ofRange(20, "after", "before") with value 42 gives size=20&after=42.
        addQueryParam(page.isForNewer() ? page.getEndKey() : page.getStartKey(), 
            String.valueOf(page.getValue()));
      }
    }
    return this;
  }

  public RequestBuilder page(Page page) {
    return applyPage(page);
  }

  public RequestBuilder withPage(Page page) {
    return applyPage(page);
  }

  public RequestBuilder paging(Page page) {
    return applyPage(page);
  }

  // convenient way to invoke setRetryDelay(1)
  public RequestBuilder retryOnce() {
    return setRetryDelay(1);
  }

  public RequestBuilder setRetryDelay(long seconds) {
    // This allows two resends. retry decrements before it tests, so the counts 1 and 0 each allow
    // one resend and -1 stops, for at most three attempts.
    this.retries = 2;
    this.retryDelay = seconds;
    return this;
  }

  public RequestBuilder useDefaultKey() {
    key = service.defaultApiKey;
    return this;
  }

  public RequestBuilder setAuthorize(boolean auth) {
    this.authorize = auth;
    return this;
  }

  // sent without the session's Authorization header
  public RequestBuilder anonymous() {
    return setAuthorize(false);
  }

  // a host outside the app's services: no session of ours, only the default key
  public RequestBuilder external() {
    return setAuthorize(false).useDefaultKey();
  }

  // false: an error answer is not reported to the client's error listener (no re-login from it)
  public RequestBuilder autoLogin(boolean enabled) {
    this.autoLogin = enabled;
    return this;
  }

  public boolean isAutoLogin() {
    return autoLogin;
  }

  // the answer is handed on at once, not queued behind others on the client's executor
  public RequestBuilder highPriority() {
    this.highPriority = true;
    return this;
  }

  private String encryptAndEncode(String data, String key)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    byte[] encryptedData = RestCipher.encrypt(key, data);
    return Base64.encodeToString(encryptedData, Base64.DEFAULT);
  }

  private String decryptResponse(byte[] data, int length) {
    String result = null;
    try {
      result = RestCipher.decrypt(key, data, length);
      // A result not wrapped in {} or [] is taken as decrypted with the wrong key, and is
      // decrypted again with the client's default key.
      if ((!result.startsWith("{") || !result.endsWith("}"))
          && (!result.startsWith("[") || !result.endsWith("]"))) {
        Logger.warn(TAG, "Invalid JSON format. use default key instead.");
        result = decryptWithDefaultKey(data, length);
      }
    } catch (Exception ex) {
      Logger.logException(ex);
      // The default key is tried only when the failed key differs from it; otherwise result stays
      // null.
      if (!TextUtils.equals(service.defaultApiKey, key)) { // try using default key instead
        Logger.warn(TAG, "failed decrypting. use default key instead.");
        result = decryptWithDefaultKey(data, length);
      }
    }

    // Callers get a placeholder string instead of null when both keys fail.
    return result == null ? "<cannot be decrypted>" : result;
  }

  public ResponseHandler<JSONObject> executeJson() {
    return executeRaw().then(new JsonHandler());
  }

  public <T> ResponseHandler<T> send() {
    return execute();
  }

  public <T> ResponseHandler<T> enqueue() {
    return execute();
  }

  /** The answer parsed as JSON, the form every API call reads. */
  public <T> ResponseHandler<T> execute() {
    return (ResponseHandler<T>) executeJson();
  }

  private ResponseHandler<String> executeRaw() {
    // The header is added only for authorized calls while the client has a non-empty
    // authorization; anonymous() and external() switch it off.
    if (!TextUtils.isEmpty(service.authorization) && authorize) {
      requestBuilder.addHeader("Authorization", service.authorization);
    }

    // With no body the call stays a GET, which is OkHttp's Request.Builder default.
    if (!TextUtils.isEmpty(body)) {
      try {
        // The body is sent encrypted
        String encryptedBody = encryptAndEncode(body, key);

        // The Base64 cipher text goes out as text/plain. If encryption throws, the call is sent
        // without a body.
        requestBuilder.post(RequestBody.create(TEXT_MEDIA_TYPE, encryptedBody));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    if (!queryParams.isEmpty()) {
      url.append("?").append(formatParams(queryParams));
    }

    // A pipeline is made once per builder and its last handler is returned, so callers chain
    // then() onto it. If the answer has already arrived, it is held until they do.
    if (pipeline == null) pipeline = new Pipeline(this);
    send(pipeline);
    return pipeline.getLast();
  }

  public String getUrl() {
    return url.toString();
  }

  private static String formatParams(List<Pair<String, String>> params) {
    return Joiner.on("&").join(Stream.fromList(params).map(pair -> formatPair(pair)).collect(Collectors.toList()));
  }

  private static String formatPair(Pair<String, String> par) {
    // Only values are URL-encoded and keys go as given, so ("q", "a b") gives q=a%20b.
    return par.first + "=" + Uri.encode(par.second);
  }

  private void send(final Pipeline pipeline) {
    final Request request;
    try {
      request = requestBuilder.url(getUrl()).build();
    } catch (IllegalArgumentException e) {
      // Fails later, as a request that reached no server does, so the caller's handlers hear it
      service.handler.post(() -> pipeline.dispatchError(pipeline.getFirst(), new ResponseException(e)));
      return;
    }
    if (logEnabled) {
      Logger.debug(TAG, "-> " + request.toString());
      if (!TextUtils.isEmpty(body))
        Logger.debug(TAG, "  DATA: " + body);
    }

    // Tracking does nothing unless RequestTracker is enabled; startTime feeds the time logged in
    // handleResponse.
    RequestTracker.getInstance().recordRequest(path);
    startTime = System.currentTimeMillis();
    RecyclingPool.execute(request, new Callback() {
      @Override
      public void onFailure(final Call call, final IOException e) {
        // Transport failures are not retried; only non-success statuses are.
        RequestTracker.getInstance().recordResponse(path, false);
        e.printStackTrace();

        // Pass down the error to the first handler to deal with
        pipeline.dispatchError(pipeline.getFirst(), new ResponseException(e));
      }

      @Override
      public void onResponse(Call call, final Response response) throws IOException {
        if (response.isSuccessful()) { // handle response
          RequestTracker.getInstance().recordResponse(path, true);
          // body().string() reads and closes the body, so only the error branch closes the
          // response itself.
          handleResponse(pipeline, request, response.body().string());
        } else {
          RequestTracker.getInstance().recordResponse(path, false);

          if (logEnabled)
            Logger.debug(TAG, "<- " + request.toString() + "  " + response.code() + "  " + response.message());

          // retry passes this same Callback, so a resent call's answer comes back here and can
          // retry again until the count runs out.
          if (!retry(request, this)) {
            // Pass down the error to the first handler to deal with
            pipeline.dispatchError(pipeline.getFirst(), new ResponseException(new NetworkException(response.message(), response.code())));
          }
          response.close();
        }
      }
    });
  }

  private void handleResponse(final Pipeline pipeline, final Request request, String responseData) {
    String oJson = null;
    if (!TextUtils.isEmpty(responseData)) {
      // Anything shorter than the 8-character length prefix is a failure, while an empty answer
      // skips decoding and delivers nothing.
      if (responseData.length() < 8) {
        pipeline.dispatchError(pipeline.getFirst(), new ResponseException(new IOException("response too short: " + responseData.length())));
        return;
      }
      String payloadSize = responseData.substring(0, 8); // 8 <- integer value in hex format
      String payload = responseData.substring(8, responseData.length());

      int payloadLength = 0;
      try {
        // The prefix is hex: "0000001a" gives 26, the number of meaningful decrypted bytes. On a
        // parse error the length stays 0 and decrypt keeps all bytes.
        payloadLength = Integer.parseInt(payloadSize, 16);
      } catch (Exception ex) {
        ex.printStackTrace();
        Logger.warn(TAG, "failed to get the payload length from " + payloadSize);
        Logger.warn(TAG, "received data ... \r\n" + responseData);
      }

      try {
        // A Base64 error is reported and leaves oJson null, so only the error is delivered.
        oJson = decryptResponse(Base64.decode(payload, Base64.DEFAULT), payloadLength);
      } catch (Exception e1) {
        Logger.error(TAG, "Failed decoding base64: " + request);
        pipeline.dispatchError(pipeline.getFirst(), new ResponseException(e1));
      }

      long requestTime = System.currentTimeMillis() - startTime;
      if (logEnabled) {
        Logger.debug(TAG, "<- " + request.toString() + "  " + responseData.length() + "  " + requestTime + " ms" +
            "\nRESPONSE: " + oJson);
      }
    }

    // High-priority answers run the handler chain on the thread that received the answer, and the
    // others run on the client's pool. Once the pool is shut down, nothing is delivered.
    if (oJson != null && highPriority) {
      deliver(pipeline, oJson);
    } else if (oJson != null && !service.executor.isShutdown()) {
      final String json = oJson;
      service.executor.execute(() -> deliver(pipeline, json));
    }
  }

  private static void deliver(Pipeline pipeline, String responseData) {
    // Hand the decrypted response to the first handler
    pipeline.dispatch(pipeline.getFirst(), responseData);
  }

  private boolean retry(final Request request, final Callback callback) {
    if (--retries >= 0) {
      // The resend goes through the client's Handler thread after retryDelay seconds, so retryOnce
      // waits 1000 ms.
      service.handler.postDelayed(() -> enqueue(request, callback), retryDelay * 1000L);
      return true;
    }
    return false;
  }

  private static void enqueue(Request request, Callback callback) {
    RecyclingPool.execute(request, callback);
  }

  /**
   * Returns null instead of throwing, so decryptResponse can fall back to its placeholder.
   */
  private String decryptWithDefaultKey(byte[] data, int length) {
    try {
      final String json = RestCipher.decrypt(service.defaultApiKey, data, length);
      return json;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}
