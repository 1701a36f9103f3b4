/*
 * Parses a response body as JSON and passes a JSONObject on through complete2, or fails. An empty
 * body becomes an empty object, and a top-level array is wrapped under the key "array". An object
 * with an "error" member is parsed into an ErrorResponse, logged, and turned into a failure.
 */
package com.talrato.moment.sdk.callback;

import android.util.Log;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHandler extends ResponseHandler<String> {
  @Override
  public void onResult(String str) {
    // An empty body yields an empty JSONObject rather than a parse error.
    if (str.isEmpty()) {
      complete2(new JSONObject());
    } else if (str.startsWith("{") || str.startsWith("[")) {
      try {
        Object oJson = new JSONTokener(str).nextValue();
        if (oJson instanceof JSONObject) {
          JSONObject json = (JSONObject) oJson;
          JSONObject errorJson = json.optJSONObject("error");
          if (errorJson != null) {
            ErrorResponse error = new ErrorResponse().parseFrom(errorJson);
            Log.w("JSONResponseHandler", "error " + error + " received from " + pipeline.getRequest().getUrl());
            // The client's error listener is told before this handler fails, unless the request turned
            // autoLogin off.
            ApiClient.ErrorListener listener = getPipeline().getClient().getErrorListener();
            if(listener != null && getPipeline().getRequest().isAutoLogin()) {
              listener.onError(error);
            }
            fail(new ResponseException("Error received", error));
          } else {
            complete2(oJson);
          }
        } else if (oJson instanceof JSONArray) {
          // wrap a top-level array so the result is always a JSONObject
          complete2(new JSONObject().put("array", oJson));
        } else {
          failWith(new ResponseException("Unexpected response type " + oJson.getClass().getName()));
        }
      } catch (JSONException e) {
        failWith(new ResponseException(e));
      }
    } else {
      failWith(new ResponseException("Unexpected response body"));
    }
  }
}
