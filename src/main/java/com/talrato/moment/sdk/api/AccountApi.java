/*
 * Wraps the account endpoints of the s0 service as static calls that each return a
 * ResponseHandler. Each method fills a JSONObject of parameters and sends it with
 * MomentApi.request(...).params(...). Most methods then chain a handler with then: either a
 * SuccessHandler carrying a failure message, or a ResponseHandler that turns the JSON reply into a
 * LatLng or User via complete, or calls fail. A JSONException while building parameters is logged
 * and returned as an ApiClient.error handler instead of being thrown.
 */
package com.talrato.moment.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.Device;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.ViewIds;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	/**
	 * The client argument is used as the parameter key and accessToken as its value, with needBind
	 * sent as isChk; the raw reply is returned without a then handler.
	 */
	public static ResponseHandler<?> bindAccount(String client, String accessToken, boolean needBind) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put(client, accessToken).put("isChk", needBind);
			return MomentApi.request("s0", "accounts/bind_acct").params(params).execute();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<JSONObject> getTerms() {
		try {
			JSONObject params = RestApiHelper.buildRequestParams();
			return MomentApi.request("s0", "accounts/g_term").params(params).execute();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateTerms(String userTerms, String bizTerms) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams();
			// TextUtils.isEmpty treats null and "" alike, so a null or empty terms string is left
			// out of the request rather than sent blank.
			if (!TextUtils.isEmpty(userTerms)) {
				params.put("ut", userTerms);
			}
			if (!TextUtils.isEmpty(bizTerms)) {
				params.put("bt", bizTerms);
			}
			// This call uses enqueue where the others use execute; the failure message embeds both
			// terms values as given, including null.
			return MomentApi.request("s0", "accounts/up_term").params(params).enqueue().then(new SuccessHandler("Failed updating terms { user: " + userTerms + ", biz: " + bizTerms + " }"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> getLocation() {
		try {
			// A null LatLng is passed as the position.
			JSONObject params = RestApiHelper.buildRequestParamsAt((LatLng) null);
			return MomentApi.request("s0", "accounts/g_yx").params(params).execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					// The g array holds the coordinates as strings: for example ["37.5", "127.0"]
					// parses to LatLng(37.5, 127.0), element 0 being the latitude; a reply without
					// g completes with null.
					JSONArray array = json.optJSONArray("g");
					complete((array != null) ? new LatLng(Double.parseDouble(array.getString(0)), Double.parseDouble(array.getString(1))) : null);
				}
			});
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> createNewAccount(Context ctx, String key, String value, String name, String uid, String email, String password) {
		try {
			// putOpt stores an entry only when both name and value are non-null, so key/value and
			// name are optional, while uid, email and pw go in through put; device, position and
			// language come from the Context and ViewIds.
			JSONObject params = RestApiHelper.buildRequestParams().putOpt(key, value).putOpt("name", name).put("uid", uid).put("email", email).put("pw", password).put("device", RestApiHelper.getDevice(ctx).toJSONObject()).put("position", RestApiHelper.getCoordinates(ctx).toJSONArray()).put("lang", ViewIds.getLanguage());
			// Sent anonymous; when the success flag is true, the u array is deflated into the
			// completed User, and a missing or false flag goes to the else branch.
			return MomentApi.request("s0", "accounts/crt_n").params(params).anonymous().execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					if (json.optBoolean("success")) {
						complete(User.deflate(json.getJSONArray("u")));
					} else {
						// the password stays out of the error message
						JSONObject described = new JSONObject(params.toString());
						// Works on a copy reparsed from params.toString(), so removing pw leaves
						// params itself untouched.
						described.remove("pw");
						ResponseException e = new ResponseException("Failed creating account with " + described);
						// The payload is the reply's type string, or "" when absent, since
						// optString defaults to that.
						e.setPayload(json.optString("type"));
						fail(e);
					}
				}
			});
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> createDeviceAccount(Context ctx) {
		try {
			// Only the device description is added, under d; success yields a User from u as in
			// createNewAccount, but the failure message includes the whole params object.
			JSONObject params = RestApiHelper.buildRequestParams().put("d", RestApiHelper.getDevice(ctx).toJSONObject());
			return MomentApi.request("s0", "accounts/crt_f").params(params).anonymous().execute().then(new ResponseHandler<JSONObject>() {
				@Override public void onResult(JSONObject json) throws JSONException {
					if (json.optBoolean("success")) {
						complete(User.deflate(json.getJSONArray("u")));
					} else {
						ResponseException e = new ResponseException("Failed creating account with " + params);
						e.setPayload(json.optString("type"));
						fail(e);
					}
				}
			});
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> createAccount(Context ctx, String uid, String email, String password) {
		// Passes null key, value and name, which putOpt then leaves out of the request.
		return createNewAccount(ctx, null, null, null, uid, email, password);
	}

	public static ResponseHandler<?> updateRegistration(Device device) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("device", device.toJSONObject());
			return MomentApi.request("s0", "accounts/update").params(params).highPriority().execute().then(new SuccessHandler("Failed updating registration id."));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> changePassword(String password) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("pw", password);
			return MomentApi.request("s0", "accounts/chg_pw").params(params).execute().then(new SuccessHandler("Failed changing password"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> resetPassword(String usernameOrEmail) {
		try {
			// The key is chosen by content: a value containing @ goes under e, and any other
			// value, such as user1, goes under u.
			JSONObject params = RestApiHelper.buildRequestParams().put(usernameOrEmail.contains("@") ? "e" : "u", usernameOrEmail);
			return MomentApi.request("s0", "accounts/rest_pw").params(params).anonymous().execute().then(new SuccessHandler("The requesting uid/email doesn't exist: " + usernameOrEmail));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> registerEmail(String email) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams().put("e", email);
			return MomentApi.request("s0", "accounts/reg_email").params(params).execute().then(new SuccessHandler("Failed registering email: " + email));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> generateUserId(String uid) {
		try {
			// Starts from an empty JSONObject rather than buildRequestParams, so uid is the only
			// parameter; the call is anonymous and returns the raw reply.
			JSONObject params = new JSONObject().put("uid", uid);
			return MomentApi.request("s0", "accounts/gen_uid").params(params).anonymous().execute();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> checkUserId(String uid) {
		try {
			JSONObject params = new JSONObject().put("uid", uid);
			// Same bare uid parameter and anonymous call as generateUserId, but the reply goes
			// through a SuccessHandler.
			return MomentApi.request("s0", "accounts/chk_uid").params(params).anonymous().execute().then(new SuccessHandler("Failed checking userId: " + uid));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

}
