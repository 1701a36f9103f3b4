/*
 * Fetches and searches a user's followers with offset paging. Both calls send the user id, plus a
 * keyword for the search, then decode the "u" array into User objects and advance the caller's
 * Page by the number received. Because getJSONArray is used, a response without "u" throws inside
 * the handler instead of yielding an empty list.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerApi {

    /**
     * The caller must reuse the same Page across calls. Its value is the count of followers
     * already loaded.
     */
    public static ResponseHandler<List<User>> getFollowers(String userId, Page<Integer> page) {
        try {
            return MomentApi.request("s2", "followers/g_list")
                    .params(RestApiHelper.buildRequestParams().put("u", userId))
                    .page(page)
                    .send()
                    .then(new ResponseHandler<JSONObject>() {

                        @Override
                        public void onResult(JSONObject response) throws JSONException {
                            List<User> followers = JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate);
                            // The offset grows by the batch size, starting from 0 when unset: with
                            // 40 already loaded and 20 new, the page moves to 60.
                            page.setValue(page.valueOr(0) + followers.size()).updateHasMore(followers.size());
                            complete(followers); // 必回传
                        }} );
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Same paging and decoding as getFollowers, with the keyword sent as an extra parameter.
     * Reusing the same Page for a different keyword keeps the old offset.
     */
    public static ResponseHandler<List<User>> searchFollowers(String userId, String keyword, Page<Integer> page) {
        try {
            return MomentApi.request("s2", "followers/sh")
                    .params(RestApiHelper.buildRequestParams().put("u", userId).put("k", keyword))
                    .page(page)
                    .send()
                    .then(new ResponseHandler<JSONObject>() {

                        @Override
                        public void onResult(JSONObject response) throws JSONException {
                            List<User> followers = JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate);
                            page.setValue(page.valueOr(0) + followers.size()).updateHasMore(followers.size());
                            complete(followers); // 必回传
                        }} );
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
}
