/*
 * Lists, adds and removes favorites through three endpoints of the same service. Each call puts a
 * user id into the request parameters, sends it and chains a handler. The list call decodes users
 * and steps a String-keyed Page by user id. Add and remove both decode the "p" array into a new
 * FavoriteResult. JSON errors while building parameters become ApiClient.error(e).
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.FavoriteResult;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteApi {

    /**
     * The page here is keyed by String, taken from user ids, rather than by an integer offset.
     */
    public static ResponseHandler<?> getFavorites(String userId, Page<String> page) {
        try {
            return MomentApi.request("s2", "favorites/g_list")
                    .params(RestApiHelper.buildRequestParams().put("id", userId))
                    .page(page)
                    .send()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject response) throws JSONException {
                            // getJSONArray throws if "u" is missing, which sends this handler down
                            // its failure path.
                            List<User> list = JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate);
                            // The page is given this batch together with a function that reads
                            // each user's id.
                            page.select(list, user -> user.id);
                            complete(list);
                        }

                        @Override
                        public void failWith(ResponseException e) {
                            // The base failure handling runs first. The handler then still
                            // completes, with an empty list, so code waiting on the result
                            // receives a list with no users.
                            super.failWith(e);
                            complete(com.google.common.collect.Lists.newArrayList());
                        } });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Add and remove build the same parameters and decode the response the same way; only the
     * endpoint differs.
     */
    public static ResponseHandler<?> addFavorite(String userId) {
        try {
            return MomentApi.request("s2", "favorites/add")
                    .params(RestApiHelper.buildRequestParams().put("id", userId))
                    .send()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject response) {
                            // optJSONArray gives null when "p" is absent, and that value is handed
                            // to fromJSONArray unchanged.
                            JSONArray jsonArray = response.optJSONArray("p");
                            complete(new FavoriteResult().fromJSONArray(jsonArray));
                        } });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<?> removeFavorite(String userId) {
        try {
            return MomentApi.request("s2", "favorites/remove")
                    .params(RestApiHelper.buildRequestParams().put("id", userId))
                    .send()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject response) {
                            JSONArray jsonArray = response.optJSONArray("p");
                            complete(new FavoriteResult().fromJSONArray(jsonArray));
                        } });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
}
