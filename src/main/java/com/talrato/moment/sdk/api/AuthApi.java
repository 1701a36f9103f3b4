/*
 * Sends the credential login request to auth/auth_n of the s0 service; authenticate is the same
 * call with a null user id.
 */
package com.talrato.moment.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.util.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {

	public static ResponseHandler<?> authenticate(Context ctx, String key, String value, String password, boolean useSession) {
		return authenticateWithId(ctx, null, key, value, password, useSession);
	}

	public static ResponseHandler<?> authenticateWithId(Context ctx, String userId, String key, String value, String password, boolean useSession) {
		// Rejects a null or empty value or password before any request is built, returning an
		// error handler that holds ErrorResponse(2).
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(password)) return ApiClient.error(new ResponseException("Id or password is empty.", new ErrorResponse(2)));
		try {
			// key names the credential field and value fills it; usrId is added only when userId
			// is non-null, and useSession is sent as force_auth.
			JSONObject params = RestApiHelper.buildRequestParams().put(key, value).putOpt("usrId", userId).put("pw", password).put("device", RestApiHelper.getDevice(ctx).toJSONObject()).put("force_auth", useSession).put("country", ViewIds.getCountry(ctx)).put("lang", ViewIds.getLanguage());
			// Sent high priority and anonymous with autoLogin(false); the raw reply is returned.
			return MomentApi.request("s0", "auth/auth_n").params(params).highPriority().anonymous().autoLogin(false).execute();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}
}
