/*
 * Sends reports about places, posts and users to the "report/..." endpoints of the "s1" service.
 * Each method builds parameters from buildRequestParams() and chains a SuccessHandler whose
 * failure message embeds the reported id and text. A JSONException while building parameters
 * becomes ApiClient.error(e).
 */
package com.talrato.moment.sdk.api;

import static com.talrato.moment.sdk.RestApiHelper.buildRequestParams;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.callback.SuccessHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportApi  {

	/**
	 * The note goes under "m" and the report type under "r".
	 */
	public static ResponseHandler<?> reportContentPlace(String placeId, String note, String type) {
		try {
			JSONObject json = buildRequestParams()
					.put("id", placeId)
					.put("m", note)
					.put("r", type);
			return MomentApi.request("s1", "report/uc_plc").params(
					json)
					.execute().then(new SuccessHandler("Failed reporting uc_plc { id: " + placeId + ", m: " + note + ", r: " + type + " }"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> reportPlace(String id, String text) {
		try {
			return MomentApi.request("s1", "report/geo").params(
					buildRequestParams()
					.put("id", id)
					.put("m", text)
					).execute().then(new SuccessHandler("Failed reporting place { id: " + id + ", text: " + text + " }"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	/**
	 * Unlike reportContentPlace, the type goes under "t" and the text under "m".
	 */
	public static ResponseHandler<?> reportFeed(String id, String type, String text) {
		try {
			return MomentApi.request("s1", "report/post").params(
					buildRequestParams()
					.put("id", id)
					.put("t", type)
					.put("m", text)
					).execute().then(new SuccessHandler("Failed reporting feed { id: " + id + ", text: " + text + " }"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	/**
	 * The text is sent under "t", not under "m" as in the other reports. Exceptions here are
	 * printed rather than passed to Logger.logException.
	 */
	public static ResponseHandler<?> reportUser(String id, String text) {
		try {
			return MomentApi.request("s1", "report/usr").params(
					buildRequestParams()
					.put("id", id)
					.put("t", text)
					).execute().then(new SuccessHandler("Failed reporting user { id: " + id + ", text: " + text + " }"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

}
