/*
 * Static wrappers for two "s0" service calls, translating a message and reporting the current GPS
 * position. Both build parameters with RestApiHelper, send them through MomentApi.request, and
 * turn a JSONException into ApiClient.error(e).
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.callback.SuccessHandler;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApi {
	public static ResponseHandler<String> translate(String msg) {
		try {
			// The text goes out as "m". The translation is read from "t" with optString, which per
			// org.json yields an empty string rather than null when the key is absent.
			return MomentApi.request("s0", "svs/g_tsl")
					.params(RestApiHelper.buildRequestParams().put("m", msg)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(response.optString("t"));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<BooleanHandler> updateGpsPosition(final LatLng latLng) {
		try {
			// Parameters are built around the given position by buildRequestParamsAt. The
			// SuccessHandler message embeds latLng, so a failure report shows which position was
			// being sent.
			return MomentApi.request("s0", "svs/u_gps")
					.params(RestApiHelper.buildRequestParamsAt(latLng)).execute()
					.then(new SuccessHandler("Failed updating current position: " + latLng));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
}
