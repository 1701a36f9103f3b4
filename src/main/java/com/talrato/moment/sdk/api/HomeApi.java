/*
 * Requests the home story feed, with a flag choosing whether only followed users' stories are
 * wanted.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;

import org.json.JSONException;

public class HomeApi {

    public static ResponseHandler<?> getHomeStory(boolean followingOnly) {
        try {
            // The boolean travels as the string "1" or "0", and the raw response is returned
            // unparsed.
            return MomentApi.request("s1", "home/g_story3")
                    .params(RestApiHelper.buildRequestParams().put("bot", followingOnly ? "1" : "0"))
                    .send();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
}
