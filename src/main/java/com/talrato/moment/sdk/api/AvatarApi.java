/*
 * Calls the avatar endpoints of the s10 service to save and read the worn fits, list the available
 * fits and redeem them. Each method builds parameters with RestApiHelper, runs execute and maps
 * the JSON reply into a list, a Pair or a RedeemResult via complete. A JSONException while
 * building parameters prints its stack trace and returns an ApiClient.error handler.
 */
package com.talrato.moment.sdk.api;

import android.util.Pair;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.reward.RedeemResult;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarApi {

	public static ResponseHandler<?> setAvatarAccessories(List<String> fits, String sfit) {
		try {
			// The fits list becomes a JSON array under f; sfit is sent under s only when non-null.
			JSONObject params = RestApiHelper.buildRequestParams().put("f", new JSONArray(fits)).putOpt("s", sfit);
			return MomentApi.request("s10", "avatar/s_avt").params(params).execute().then(new SuccessHandler("Failed setting avatar accessories: " + fits));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Pair<List<String>, String>> getAvatar() {
		try {
			JSONObject params = RestApiHelper.buildRequestParams();
			return MomentApi.request("s10", "avatar/g_avt").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					// The fits are read from the f array nested inside the a object, while s sits
					// at the top level of the reply; optString gives "" when s is absent.
					List<String> fits = JsonHelper.toStringList(json.optJSONObject("a").optJSONArray("f"));
					String sfit = json.optString("s");
					complete(new Pair<List<String>, String>(fits, sfit));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<String>> getAvatarFitList() {
		try {
			JSONObject params = RestApiHelper.buildRequestParams();
			// When AppPrefs reports non-production avatar resources, the request carries s = 1;
			// otherwise no s key is sent.
			if (!AppPrefs.getInstance(ApplicationLoader.appContext).isAvatarResProduction()) params.put("s", 1);
			return MomentApi.request("s10", "avatar/g_avt_fit_l").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					complete(JsonHelper.toStringList(json.optJSONArray("f")));	// [String]
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<RedeemResult> redeemAvatarFit(List<String> fids) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("avtFitIds", new JSONArray(fids));
			// Same s = 1 rule as getAvatarFitList; the whole reply is read into a new
			// RedeemResult.
			if (!AppPrefs.getInstance(ApplicationLoader.appContext).isAvatarResProduction()) params.put("s", 1); 
			return MomentApi.request("s10", "avatar/rdm_avt_fit").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) {
					complete(new RedeemResult().fromJSONObject(json));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
}
