/*
 * Static wrappers for the user endpoints on the "s2" service. Each builds parameters with
 * RestApiHelper, sends them through MomentApi.request, and then either maps the JSON reply to
 * model objects, chains a SuccessHandler given a failure message, or returns the raw handler. The
 * paged lookups change the caller's Page after each reply by adding the number of items received
 * to its value. Several update methods share the "users/update" endpoint and differ only in the
 * parameter they add. A JSONException while building a request is logged and returned as
 * ApiClient.error(e) rather than thrown.
 */
package com.talrato.moment.sdk.api;

import android.util.Pair;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.MatchedUser;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.UserStatus;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.StreamlineUserStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

	public static ResponseHandler<?> recordUserAction(String aType) {
		try {
			return MomentApi.request("s2", "users/r_ua")
					.params(RestApiHelper.buildRequestParams().put("aType", aType)).execute()
					.then(new SuccessHandler("Failed receiving user action: " + aType));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<User>> getNearbyRecommendedUsers(LatLng latLng) {
		try {
			// The position is put into the parameters by buildRequestParamsAt instead of being
			// added by hand. Each element of the "u" array becomes a User.
			return MomentApi.request("s2", "users/g_rcmu_byp")
					.params(RestApiHelper.buildRequestParamsAt(latLng)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(JsonHelper.mapJsonArray(response.optJSONArray("u"), User::deflate));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Only the nested "u" object of the reply is passed to UserStatus.fromJSONObject; the outer
	 * fields are ignored.
	 */
	public static ResponseHandler<UserStatus> getUserStatus() {
		try {
			return MomentApi.request("s2", "users/g_us")
					.params(RestApiHelper.buildRequestParams()).execute()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) {
							complete(new UserStatus().fromJSONObject(response.optJSONObject("u")));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}

	}

	public static ResponseHandler<?> getCoLocatedUsers(String id, LatLngBounds bounds) {
		try {
			// No then stage is chained, so the caller receives the unmapped JSON handler. The
			// bounds are serialized by LocationUtils.boundsToJson and sent under "v".
			return MomentApi.request("s2", "users/g_col_on_m2")
					.params(RestApiHelper.buildRequestParams().put("id", id).put("v", LocationUtils.boundsToJson(bounds))).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<GeoInfo>> searchFollowers(String kw, Page<Integer> page) {
		try {
			return MomentApi.request("s2", "users/s_fl_2")
					.params(RestApiHelper.buildRequestParams().put("kw", kw)).page(page).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							// Paging works as in the other paged calls: with a page value of 0 and
							// 15 items in "g", the value becomes 15 and 15 is passed to
							// updateHasMore.
							List<GeoInfo> data = JsonHelper.mapJsonArray(response.optJSONArray("g"), GeoInfo::deflate);
							page.setValue(page.valueOr(0) + data.size()).updateHasMore(data.size());
							complete(data);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<GeoInfo>> getFollowList(String uid, Page<Integer> page) {
		try {
			// Same paging as searchFollowers, but the user is chosen by "id" and "t" is always
			// sent as the string "0".
			return MomentApi.request("s2", "users/g_fl_list")
					.params(RestApiHelper.buildRequestParams().put("id", uid).put("t", "0")).page(page).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							List<GeoInfo> data = JsonHelper.mapJsonArray(response.optJSONArray("g"), GeoInfo::deflate);
							page.setValue(page.valueOr(0) + data.size()).updateHasMore(data.size());
							complete(data);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> ignoreSuggestedUser(final String uid) {
		try {
			return MomentApi.request("s2", "users/s_isu")
					.params(RestApiHelper.buildRequestParams().put("id", uid)).execute()
					.then(new SuccessHandler("Failed ignoring suggested user: " + uid));
		} catch (JSONException e) {
			// This method reports the exception through Logger.logException, not printStackTrace.
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<List<UserStory>> getUserStories(final List<String> uids) {
		try {
			// The id list is wrapped in a JSONArray under "ids". The "p" array of the reply is
			// mapped with StreamlineUserStory::deflate into the declared List<UserStory>.
			return MomentApi.request("s2", "users/g_unp")
					.params(RestApiHelper.buildRequestParams().put("ids", new JSONArray(uids))).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(JsonHelper.mapJsonArray(response.optJSONArray("p"), StreamlineUserStory::deflate));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> getSuggestedUsers(final String userId) {
		try {
			return MomentApi.request("s2", "users/g_sug")
					.params(RestApiHelper.buildRequestParams().put("id", userId)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) throws JSONException {
							// getJSONArray throws JSONException when "u" is missing or not an
							// array, which is why onResult declares throws here.
							complete(JsonHelper.mapJsonArray(response.getJSONArray("u"), User::deflate));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * The request keys each provider's ids by that provider's alias. The handler completes with a
	 * Pair: matched users whose name is not empty, and a map from provider to the string list the
	 * reply holds under that provider's alias.
	 */
	public static ResponseHandler<?> matchUsers(final Map<MatchedUser.Provider, Collection<String>> data) {
		try {
			JSONObject params = RestApiHelper.buildRequestParams();
			for (Map.Entry<MatchedUser.Provider, Collection<String>> item : data.entrySet()) {
				// Each provider's alias becomes a parameter name holding its ids as a JSON array,
				// one entry per provider.
				params.put(item.getKey().getAlias(), new JSONArray(item.getValue()));
			}
			return MomentApi.request("s2", "users/match").params(params).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) throws JSONException {
							// Users are parsed from the required "d" array, and any user with an
							// empty name is dropped before collecting.
							List<MatchedUser> users = Stream.fromIterable(JsonHelper.mapJsonArray(response.getJSONArray("d"), (JSONObject o) -> MatchedUser.deflate(o)))
								.filter(user -> !user.name.isEmpty())
								.collect(Collectors.toList());

							Map<MatchedUser.Provider, Collection<String>> emailUsers = Maps.newHashMap();
							// Only providers that were in the request and whose alias is also a
							// key of the reply make it into the map. For example, if two providers
							// are sent and the reply has a list for only one, the map holds one
							// entry.
							emailUsers.putAll(Stream.fromIterable(data.keySet())
									.filter(s -> response.has(s.getAlias()))
									.collect(Collectors.toMap(k -> k, v -> JsonHelper.toStringList(response.optJSONArray(v.getAlias())))));
							complete(new Pair<>(users, emailUsers));
						}

						@Override
						public void failWith(ResponseException e) {
							// After the default failure handling runs, the handler still completes
							// with an empty list and an empty map, so the result keeps the same
							// Pair shape on failure.
							super.failWith(e);
							e.printStackTrace();
							// fall back to empty results
							complete(new Pair<>(com.google.common.collect.Lists.newArrayList(), Maps.newHashMap()));
						}
					});
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> getUserProfile(final String id) {
		return fetchUserProfile(id, true);
	}

	/**
	 * With updateUser true, the reply is parsed into a new User. With false, the raw JSON handler
	 * is returned unchanged. getUserProfile always passes true.
	 */
	public static ResponseHandler<?> fetchUserProfile(final String id, boolean updateUser) {
		try {
			ResponseHandler<JSONObject> handler = MomentApi.request("s2", "users/g_profile")
					.params(RestApiHelper.buildRequestParams().put("id", id)).execute();
			return updateUser ? handler.then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject response) {
					complete(new User().fromJSONObject(response));
				}
			}) : handler;
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> getUserProfileByUid(final String uid) {
		try {
			// Same endpoint as fetchUserProfile, but the lookup key is sent as "uid" instead of
			// "id".
			return MomentApi.request("s2", "users/g_profile")
					.params(RestApiHelper.buildRequestParams().put("uid", uid)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							complete(new User().fromJSONObject(response));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateProfile(final User user) {
		try {
			// The whole current profile is serialized and the user's name is added to it, so the
			// "profile" parameter carries every profile field and not just the name.
			JSONObject json = user.profile.toJSONObject()
					.put("name", user.name);
			// send() is used with no then stage, so no reply mapping happens here. The language,
			// version and Facebook id updates below follow the same pattern with a single
			// parameter.
			return MomentApi.request("s2", "users/update")
					.params(RestApiHelper.buildRequestParams().put("profile", json)).send();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateLanguage(String lang) {
		try {
			return MomentApi.request("s2", "users/update")
					.params(RestApiHelper.buildRequestParams().put("lang", lang)).send();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateVersion(String v) {
		try {
			return MomentApi.request("s2", "users/update")
					.params(RestApiHelper.buildRequestParams().put("version", v)).send();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateFacebookId(String fbId) {
		try {
			return MomentApi.request("s2", "users/update")
					.params(RestApiHelper.buildRequestParams().put("fb_id", fbId)).send();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateColor(final User user) {
		try {
			// The color is written into the serialized profile object, so it is sent under
			// "profile" along with the rest of the profile fields.
			JSONObject json = user.profile.toJSONObject().put("color", user.color);
			return MomentApi.request("s2", "users/update").params(RestApiHelper.buildRequestParams()
							.put("profile", json)).send();
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateHeadshotType(final User user) {
		try {
			// Unlike the send() updates, this one uses execute() and chains a SuccessHandler whose
			// message includes the user.
			JSONObject json = user.profile.toJSONObject().put("hType", user.profile.hType);
			return MomentApi.request("s2", "users/update").params(RestApiHelper.buildRequestParams()
							.put("profile", json)).execute()
					.then(new SuccessHandler("Failed updating headshot type for " + user));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateCoverType(final User user) {
		try {
			// The cover type comes from user.profile.biz.cType and is added to the profile JSON as
			// "cType".
			JSONObject json = user.profile.toJSONObject().put("cType", user.profile.biz.cType);
			// The debug line builds its own parameter object for logging; the request below builds
			// another one from the same profile JSON.
			Logger.logDebug("[updateCType] json: " + RestApiHelper.buildRequestParams().put("profile", json));
			return MomentApi.request("s2", "users/update").params(RestApiHelper.buildRequestParams()
					.put("profile", json)).execute()
					.then(new SuccessHandler("Failed updating cover type for " + user));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> verifyUid(String uid) {
		try {
			// The uid is checked by the "users/s_uid" endpoint, and the SuccessHandler is given
			// the message "Invalid UID".
			return MomentApi.request("s2", "users/s_uid")
					.params(RestApiHelper.buildRequestParams().put("uid", uid)).execute()
					.then(new SuccessHandler("Invalid UID"));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<?> updateStatus(String id, String type, boolean value) {
		try {
			// The type string itself becomes the parameter name. For example, updateStatus("a",
			// "n", true) sends id=a and n=1, and false would send n=0.
			JSONObject params = RestApiHelper.buildRequestParams().put("id", id)
					.put(type, value ? 1 : 0);
			return MomentApi.request("s2", "users/s_s").params(params).execute()
					.then(new SuccessHandler("Failed setting status: " + id + ":" + type + ", " + value));
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}

	public static ResponseHandler<Map<String, Boolean>> getUserSettings(String id) {
		try {
			return MomentApi.request("s2", "users/g_s")
					.params(RestApiHelper.buildRequestParams().put("id", id)).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject response) {
							JSONArray array = response.optJSONArray("r");
							Map<String, Boolean> map = Maps.newHashMap();
							// The positions of the "r" array map to the keys t, n and b, and any
							// nonzero value counts as true. For r=[1,0,2], t and b are true and n
							// is false. Per org.json, optInt returns 0 for an index past the end,
							// so that key reads false.
							map.put("t", array.optInt(0) != 0);
							map.put("n", array.optInt(1) != 0);
							map.put("b", array.optInt(2) != 0);
							complete(map);
						}
					});
		} catch (JSONException e) {
			Logger.logException(e);
			return ApiClient.error(e);
		}
	}
}
