/*
 * Static entry point that maps each service name to an HTTPS base URL taken from the settings, and
 * creates RequestBuilders on one shared ApiClient. initialize must run before request, because the
 * endpoint map starts empty. reset and setCredentials change the key and authorization that the
 * client gives to later requests.
 */
package com.talrato.moment.sdk;

import android.content.Context;

import com.talrato.moment.base.Logger;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentApi {
  private static final String TAG = "e";
  public static final ApiClient client = ApiClient.create("talrato-api");
  private static final String[] SERVICES = { "s0", "s1", "s2", "s10" };

  private static final Map<String, String> endpoints = Maps.newHashMap();

  public static void initialize(Context context) {
    Logger.debug(TAG, "initialize... " + Arrays.toString(SERVICES));
    SettingsManager.ServiceSection cfg = SettingsManager.getInstance(context).getService();
    for (String svc : SERVICES) {
      final String endpoint = String.format("https://%s/api5.0", cfg.getUrl(svc));
      Logger.debug(TAG, "service: " + svc + " > " + endpoint);
      endpoints.put(svc, endpoint);
    }
  }

  public static RequestBuilder request(String svc, String path) {
    if (!endpoints.containsKey(svc)) {
      Logger.error(TAG, "Cannot find endpoint for " + svc);
      Logger.error(TAG, "*** END_POINTS: " + endpoints + " ***");
    }

    RequestBuilder req = client.newRequest(endpoints.get(svc), path);
    try {
      // Every request starts with the common JSON body from RestApiHelper; a JSONException leaves
      // the builder without a body.
      final JSONObject json = RestApiHelper.buildRequestParams();
      req.setJsonBody(json);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    return req;
  }

  public static void reset() {
    client.resetToDefaults();
  }

  public static void setCredentials(String apiKey, String authorization) {
    client.setApiKey(apiKey);
    client.setAuthorization(authorization);
  }
}
