/*
 * Wraps the campaign endpoints of the s10 service. Each method puts its arguments into a
 * RestApiHelper parameter object and sends it with execute. It then chains a ResponseHandler that
 * turns the JSON reply into users, campaigns, a Bidding, geo info or an id-to-number map, building
 * lists with JsonHelper.mapJsonArray and the model deflate methods. getCampaign, getCampaigns and
 * getCampaignsByKey all call cmp/g_cmp_l and differ only in the parameter sent (i, t or k) and in
 * paging. A JSONException while building parameters prints its stack trace and yields an
 * ApiClient.error handler.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.biz.campaign.Bidding;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.json.JsonHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignApi {

	public static ResponseHandler<List<User>> getPlaceUsers(String place, List<String> userIds) {
		try {
			// Both the place id and the list of user ids are sent; each entry of the reply's u
			// array is deflated into a User.
			JSONObject params = RestApiHelper.buildRequestParams().put("plcId", place).put("usrIds", new JSONArray(userIds)); 
			return MomentApi.request("s10", "cmp/g_pop_pl").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					complete(JsonHelper.mapJsonArray(json.optJSONArray("u"), User::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Boolean> setCurrency(String currency) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("currency", currency);
			return MomentApi.request("s10", "cmp/set_usr_cur").params(params).execute().then(new SuccessHandler("Failed setting currency " + currency));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Campaign> addCampaign(Campaign campaign) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("cmp", campaign.toJSONObject()); 
			return MomentApi.request("s10", "cmp/add_cmp").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					// getBoolean throws JSONException when success is missing or not a boolean, so
					// that case leaves onResult by exception instead of reaching fail; a true flag
					// completes with the Campaign deflated from c.
					if (json.getBoolean("success")) complete(Campaign.deflate(json.optJSONObject("c")));
					else fail(new ResponseException("Failed adding campaign " + campaign));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Campaign> updateCampaign(Campaign campaign) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("cmp", campaign.toJSONObject()); 
			return MomentApi.request("s10", "cmp/up_cmp").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					// On success the server's cmpId is written into the caller's campaign object,
					// which is then completed; a false flag completes with null rather than
					// failing, so callers must check for null.
					if (json.getBoolean("success")) {
						campaign.id = json.optString("cmpId");
						complete(campaign);
					} else { 
						complete(null);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
		
	}

	public static ResponseHandler<Campaign> getCampaign(String campaignId) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("i", campaignId); 
			return MomentApi.request("s10", "cmp/g_cmp_l").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					List<Campaign> list = JsonHelper.mapJsonArray(json.optJSONArray("cmp"), Campaign::deflate);
					// Only the first deflated campaign is used; an empty list fails with a
					// not-found error naming the id.
					if (!list.isEmpty()) 
						complete(list.get(0));
					else 
						fail(new ResponseException("Campaign " + campaignId + " not found."));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<Campaign>> getCampaigns(String type, Page<Integer> page) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("t", type); 
			return MomentApi.request("s10", "cmp/g_cmp_l").params(params).page(page).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					List<Campaign> campaigns = JsonHelper.mapJsonArray(json.optJSONArray("cmp"), Campaign::deflate); 
					// The page value counts the campaigns received so far and grows by this batch:
					// with value 20 and 10 campaigns returned it becomes 30, and an unset value
					// counts as 0; updateHasMore is given the batch size.
					page.setValue(page.valueOr(0) + campaigns.size()).updateHasMore(campaigns.size());
					complete(campaigns);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<Campaign>> getCampaignsByKey(String key, Page<Integer> page) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("k", key); 
			return MomentApi.request("s10", "cmp/g_cmp_l").params(params).page(page).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					List<Campaign> campaigns = JsonHelper.mapJsonArray(json.optJSONArray("cmp"), Campaign::deflate); 
					// Same paging update as getCampaigns, but the request filters by k instead of
					// t.
					page.setValue(page.valueOr(0) + campaigns.size()).updateHasMore(campaigns.size());
					complete(campaigns);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Integer> toggleCampaign(String campaignId) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("cmpId", campaignId); 
			return MomentApi.request("s10", "cmp/t_cmp").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					// On success completes with the status int, which is 0 when the reply has
					// none; otherwise fails with a message naming the campaign id.
					if (json.getBoolean("success"))
						complete(json.optInt("status"));
					else 
						fail(new ResponseException("Failed toggling campaign " + campaignId));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Boolean> deleteCampaign(String campaignId) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("cmpId", campaignId); 
			return MomentApi.request("s10", "cmp/del_cmp").params(params).execute().then(new SuccessHandler("Failed deleting campaign: " + campaignId));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Bidding> getMinBidding(Place place, String currency) {
		try {
			// Parameters are built at the place's position and add the place id and currency; the
			// whole reply is read into a new Bidding.
			JSONObject params = RestApiHelper.buildRequestParamsAt(place.position).put("plcId", place.id).put("currency", currency);
			return MomentApi.request("s10", "cmp/g_min_bid").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					complete(new Bidding().fromJSONObject(json));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<GeoInfo>> getCampaignGeoInfo(List<String> campaignIds) {
		try {
			// The given ids are sent under plcIds, and each entry of the reply's d array becomes a
			// GeoInfo.
			JSONObject params = RestApiHelper.buildRequestParams().put("plcIds", new JSONArray(campaignIds));
			return MomentApi.request("s10", "cmp/g_cmp_p").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					complete(JsonHelper.mapJsonArray(json.optJSONArray("d"), GeoInfo::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Map<String, Integer>> checkCampaigns(List<String> campaignIds) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("cmpIds", new JSONArray(campaignIds));
			return MomentApi.request("s10", "cmp/chk_cmp").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					Map<String, Integer> map = com.google.common.collect.Maps.newHashMap();
					// v is an array of two-element arrays of the form [id, number]; for example
					// [["c1", 3], ["c2", 0]] yields {c1=3, c2=0}, and a repeated id keeps its last
					// pair's value because HashMap.put overwrites.
					JSONArray val = json.optJSONArray("v");
					for (int i = 0, I = val.length(); i < I; i++) {
						JSONArray v = val.optJSONArray(i);
						map.put(v.optString(0), v.optInt(1));
					}
					complete(map);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
}
