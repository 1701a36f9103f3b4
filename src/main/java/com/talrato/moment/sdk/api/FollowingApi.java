/*
 * Searches, lists, adds and removes the users someone follows. The two read calls share the
 * caller's offset Page, decode the "u" array into User objects and add the batch size to the page
 * value. The two write calls chain a SuccessHandler whose failure message names the user id. JSON
 * errors while building parameters come back as ApiClient.error(e) instead of being thrown.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingApi {

	/**
	 * The query goes under "k", next to the user id under "u".
	 */
	public static ResponseHandler<List<User>> searchFollowings(String userId, String q, Page<Integer> page) {
		try {
			return MomentApi.request("s2", "followings/sh")
					.params(RestApiHelper.buildRequestParams().put("u", userId).put("k", q))
					.page(page)
					.send()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) throws JSONException {
							List<User> followings = JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate);
							// Offset example: a page at 0 that receives 25 users moves to 25, and
							// the next request starts from there.
							page.setValue(page.valueOr(0) + followings.size()).updateHasMore(followings.size());
							complete(followings); // 必回传
						}} );		
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		} }

	/**
	 * Declared as ResponseHandler<?>, though its handler completes with a List<User> just as
	 * searchFollowings does.
	 */
	public static ResponseHandler<?> getFollowings(String userId, Page<Integer> page) {
		try {
			return MomentApi.request("s2", "followings/g_list")
					.params(RestApiHelper.buildRequestParams().put("u", userId))
					.page(page)
					.send()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) throws JSONException {
							List<User> followings = JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate);
							page.setValue(page.valueOr(0) + followings.size()).updateHasMore(followings.size());
							complete(followings); // 必回传
						}} );	
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		} }

	/**
	 * Add and remove send identical parameters and differ only in endpoint and failure message.
	 */
	public static ResponseHandler<?> addFollowing(String userId) {
		try {
			return MomentApi.request("s2", "followings/add")
					.params(RestApiHelper.buildRequestParams().put("u", userId))
					.send()
					.then(new SuccessHandler("Failed adding following: " + userId));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> removeFollowing(String userId) {
		try {
			return MomentApi.request("s2", "followings/remove")
					.params(RestApiHelper.buildRequestParams().put("u", userId))
					.send()
					.then(new SuccessHandler("Failed removing following: " + userId));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
}
