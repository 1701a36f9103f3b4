/*
 * Static wrappers for the reward endpoints on the "s10" service. Each method builds request
 * parameters with RestApiHelper and sends them through MomentApi.request. It then chains a
 * ResponseHandler that turns the JSON reply into reward models. A JSONException during the request
 * chain is printed and returned as ApiClient.error(e) instead of being thrown.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.reward.RewardDetails;
import com.talrato.moment.sdk.model.reward.SubscribeResult;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.sdk.model.reward.UserRewards;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardApi {

	public static ResponseHandler<List<Subscription>> getSubscriptions() {
		try {
			return MomentApi.request("s10", "reward/g_sub_l")
					.params(RestApiHelper.buildRequestParams()).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							// The "sub" array is mapped element by element with
							// Subscription::deflate, and the resulting list completes the handler.
							complete(JsonHelper.mapJsonArray(response.optJSONArray("sub"), Subscription::deflate));
						}
					});
		} catch (JSONException e) {
			// The failure is handed back as a ResponseHandler from ApiClient.error, so callers get
			// the same return type on success and on error.
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<SubscribeResult> updateSubscription(String mid, boolean value) {
		try {
			// The boolean goes out as an integer flag under "status", so true sends 1 and false
			// sends 0, while mid is sent under "type".
			return MomentApi.request("s10", "reward/up_sub")
					.params(RestApiHelper.buildRequestParams().put("type", mid).put("status", value ? 1: 0)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(new SubscribeResult().fromJSONObject(response));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<RewardDetails>> getRewardDetails(final Page<Integer> page) {
		try {
			return MomentApi.request("s10", "reward/g_rwd_l")
					.params(RestApiHelper.buildRequestParams().put("cr", true))
					.page(page).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							// Items come from the "rwd" array. If the page value is 40 and 20
							// items arrive, the page value becomes 60 and 20 is passed to
							// updateHasMore, so the caller's Page object is changed as a side
							// effect of each reply.
							List<RewardDetails> data = JsonHelper.mapJsonArray(
									response.optJSONArray("rwd"), RewardDetails::deflate);
							// advance the page offset by the number of items received
							page.setValue(page.valueOr(0) + data.size()).updateHasMore(data.size());
							complete(data);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<UserRewards> getUserRewards(String uid) {
		try {
			return MomentApi.request("s10", "reward/g_usr_rwd")
					.params(RestApiHelper.buildRequestParams().put("id", uid)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(UserRewards.deflate(response));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

}
