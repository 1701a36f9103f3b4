/*
 * Static wrappers around the "profile/..." endpoints of the "s2" service. Each method builds a
 * JSON parameter object starting from buildRequestParams(), sends it with
 * MomentApi.request(...).execute(), and chains a ResponseHandler that either maps named arrays of
 * the JSON reply into models through JsonHelper.mapJsonArray and each model's deflate, or uses a
 * SuccessHandler when the call returns no data. A showroom or collection is identified by a
 * two-element link array of owner user id and showroom id. Lists are paged either by a size/offset
 * query string or by a Page cursor. A JSONException while building parameters prints its stack
 * trace and returns ApiClient.error(e) in place of the request chain.
 */
package com.talrato.moment.sdk.api;

import static com.talrato.moment.sdk.RestApiHelper.buildRequestParams;

import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.FeedAndUserHolder;
import com.talrato.moment.sdk.model.PlaceLists;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.QuantityUsers;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.sdk.model.counts.Interactions;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomPostKey;
import com.talrato.moment.sdk.model.showroom.ShowroomResult;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi {

	/**
	 * Turns each showroom into its [owner id, srmId] link via toSrmLink, sends all links as
	 * "srmLinks", and deflates the reply's "srm" array into fresh ShowroomInfo objects. An empty
	 * input list sends an empty array.
	 */
	public static ResponseHandler<List<ShowroomInfo>> getShowroomsByIds(List<ShowroomInfo> showroomInfos) {
		try {
			List<JSONArray> linkArray = Stream.fromList(showroomInfos).map(showroom -> toSrmLink(showroom)).collect(Collectors.toList());
			return MomentApi.request("s2", "profile/g_clt_by_ids").params(buildRequestParams().put("srmLinks", new JSONArray(linkArray))).execute()
					.then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject res) {
							complete(JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	
	/**
	 * Same two-element layout as the links built inline in editCollectionOrder, saveCollection and
	 * unsaveCollection, but it reads the fields directly instead of through the getters.
	 */
	private static JSONArray toSrmLink(ShowroomInfo srm) {
		// owner user id and showroom id
		return new JSONArray().put(srm.owner.id).put(srm.srmId);
	}

	/**
	 * Sends every collection as a link inside "order", keeping the list's sequence, so the caller
	 * must pass the complete list in the wanted order. Only JSONException is caught, so a showroom
	 * with a null owner throws out of this method.
	 */
	public static ResponseHandler<?> editCollectionOrder(List<ShowroomInfo> showroomInfos) {
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < showroomInfos.size(); ++i) {
				JSONArray link = new JSONArray();
				link.put(showroomInfos.get(i).getOwner().id);
				link.put(showroomInfos.get(i).getSrmId());
				array.put(link);
			}
			return MomentApi.request("s2", "profile/e_clt_o").params(buildRequestParams().put("order", array)).execute().then(new SuccessHandler("Failed saving collection"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * The result is the integer under "msg" in the reply; because optInt is used, a missing or
	 * non-numeric "msg" yields 0 rather than an error.
	 */
	public static ResponseHandler<Integer> saveCollection(ShowroomInfo showroomInfo) {
		try {
			JSONArray array = new JSONArray();
			array.put(showroomInfo.getOwner().id);
			array.put(showroomInfo.getSrmId());
			return MomentApi.request("s2", "profile/s_clt").params(buildRequestParams().put("srmLink", array))
					.execute().then(new ResponseHandler<JSONObject>() {
						@Override
						public void onResult(JSONObject res) {
							complete(res.optInt("msg"));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Mirror of saveCollection with the same "srmLink" payload; success or failure is reported
	 * only through the SuccessHandler message.
	 */
	public static ResponseHandler<?> unsaveCollection(ShowroomInfo showroomInfo) {
		try {
			JSONArray array = new JSONArray();
			array.put(showroomInfo.getOwner().id);
			array.put(showroomInfo.getSrmId());
			return MomentApi.request("s2", "profile/us_clt").params(buildRequestParams().put("srmLink", array)).execute().then(new SuccessHandler("Failed unsave collection"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Paging goes in the path, not the body: size 20 and offset 40 give
	 * "profile/g_clt_l?size=20&offset=40", while the user id travels as "u".
	 */
	public static ResponseHandler<List<ShowroomInfo>> getCollectionList(String userId, int size, int offset) {
		try {
			return MomentApi.request("s2", "profile/g_clt_l?size="+size+"&offset="+offset).params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	
	/**
	 * The visible map area is converted by LocationUtils.boundsToJson and sent as "v". orderField
	 * is sent as "type" and the srmLink string under "srmId". Matching places come back in "g" as
	 * GeoInfo.
	 */
	public static ResponseHandler<List<GeoInfo>> getShowroomPostsOnMap(String userId, LatLngBounds bounds, String orderField, String srmLink) {
		try {
			return MomentApi.request("s2", "profile/g_srm_pst_on_m").params(buildRequestParams()
					.put("u", userId)
					.put("v", LocationUtils.boundsToJson(bounds))
					.put("type", orderField)
					.put("srmId", srmLink)
				)
				.execute().then(new ResponseHandler<JSONObject>() {
					@Override
					public void onResult(JSONObject res) {
						complete(JsonHelper.mapJsonArray(res.optJSONArray("g"), GeoInfo::deflate));
					}
				});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * One request fills both lists of a PlaceLists: the reply's "g" array becomes visitedPlaces
	 * and "srm" becomes showrooms. The whole reply is logged under the getShowroomList tag.
	 */
	public static ResponseHandler<PlaceLists> getShowroomAndPlaces(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_fs_l").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomList] " + res.toString());
					PlaceLists result = new PlaceLists();
					result.visitedPlaces = JsonHelper.mapJsonArray(res.optJSONArray("g"), VisitedPlace::deflate);
					result.showrooms = JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate);
					complete(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Campaign variant: timezone and placeId are passed as null, so the request carries neither
	 * "tz" nor "plcId".
	 */
	public static ResponseHandler<Interactions> getScheduleInfo(String startTime, String endTime, int interval, int type, String campaignId) {
		return getScheduleInfo(startTime, endTime, null, interval, type, null, campaignId);
	}

	/**
	 * Place variant: campaignId is passed as null, so no "cmpId" is sent.
	 */
	public static ResponseHandler<Interactions> getScheduleInfo(String startTime, String endTime, String timezone, int interval, int type, String placeId) {
		return getScheduleInfo(startTime, endTime, timezone, interval, type, placeId, null);
	}

	/**
	 * startTime, endTime, interval and type are always sent. The three optional ids are added only
	 * when non-empty. The reply object is handed whole to the Interactions constructor.
	 */
	public static ResponseHandler<Interactions> getScheduleInfo(String startTime, String endTime, String timezone, int interval, int type, String placeId, String campaignId) {
		try {
			JSONObject param = buildRequestParams()
					.put("sT", startTime)
					.put("eT", endTime)
					.put("i", interval)
					.put("t", type);
			// TextUtils.isEmpty treats both null and "" as absent, so an empty timezone is omitted
			// rather than sent as an empty value.
			if (!TextUtils.isEmpty(timezone)) param.put("tz", timezone);
			if (!TextUtils.isEmpty(placeId)) param.put("plcId", placeId);
			if (!TextUtils.isEmpty(campaignId)) param.put("cmpId", campaignId);
			return MomentApi.request("s2", "profile/g_i")
					.params(param)
					.execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(new Interactions(res));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Same size/offset path paging as getCollectionList. Results come from the reply's "c" array
	 * as FeedAndUserHolder entries.
	 */
	public static ResponseHandler<List<FeedAndUserHolder>> getBusinessCollections(String userId, int size, int offset) {
		try {
			return MomentApi.request("s2", "profile/g_clt_by_biz?size="+size+"&offset="+offset).params(buildRequestParams().put("u", userId)).execute()
					.then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("c"), FeedAndUserHolder::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * The reply carries the places in "s" and the claimed place ids in "c". Each place's
	 * popIn.available is set to whether its id is in that list. For example, "s" = [A, B] and "c"
	 * = [B] gives A false and B true.
	 */
	public static ResponseHandler<List<GeoInfo>> getClaimedPlaces(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_clm_plc").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					List<GeoInfo> result = JsonHelper.mapJsonArray(res.optJSONArray("s"), GeoInfo::deflate);
					// claimedList.contains is a linear scan per place, so the marking loop costs
					// places times claimed ids.
					List<String> claimedList = JsonHelper.toStringList(res.optJSONArray("c"));
					for (GeoInfo item : result) {
						item.popIn.available = claimedList.contains(item.getId());
					}
					complete(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Varargs ids are copied into "plcIds" in argument order; calling with no ids sends an empty
	 * array.
	 */
	public static ResponseHandler<?> deleteClaimedPlaces(String... plcIds) {
		try {
			JSONArray ids = new JSONArray();
			for (int i=0; i<plcIds.length; ++i) {
				ids.put(plcIds[i]);
			}
			return MomentApi.request("s2", "profile/d_clm_plc").params(buildRequestParams().put("plcIds", ids)).execute().then(new SuccessHandler("Failed deleting claim place"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Showrooms of the given user, read from the reply's "srm" array and logged under the
	 * getShowroomList tag.
	 */
	public static ResponseHandler<List<ShowroomInfo>> getShowrooms(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_srm_ls").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomList] " + res.toString());
					complete(JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Takes no user id. The boolean is sent as the number 1 or 0 under "o", and the reply's "srm"
	 * array becomes the result.
	 */
	public static ResponseHandler<List<ShowroomInfo>> getAllShowrooms(boolean self) {
		try {
			return MomentApi.request("s2", "profile/g_a_srm_ls").params(buildRequestParams().put("o", self? 1 : 0)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomList] " + res.toString());
					complete(JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Offset-paged variant: size and offset go in the query string. Posts are read from the
	 * reply's "pstInf" array.
	 */
	public static ResponseHandler<List<Feed>> getShowroomPosts(int size, int offset, String userId, String showroomId, String type) {
		try {
			return MomentApi.request("s2", "profile/g_srm_pst_ls?size="+size+"&offset="+offset)
					.params(buildRequestParams().put("u", userId).put("srmId", showroomId).put("type", type)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomPostList] " + res.toString());
					complete(JsonHelper.mapJsonArray(res.optJSONArray("pstInf"), Feed::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Cursor-paged variant of the method above: the Page is attached with page(resume) instead of
	 * a size/offset query. Parameters and reply parsing are identical.
	 */
	public static ResponseHandler<List<Feed>> getShowroomPosts(Page<String> resume, String userId, String showroomId, String type) {
		try {
			return MomentApi.request("s2", "profile/g_srm_pst_ls").page(resume)
					.params(buildRequestParams().put("u", userId).put("srmId", showroomId).put("type", type)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomPostList] " + res.toString());
					complete(JsonHelper.mapJsonArray(res.optJSONArray("pstInf"), Feed::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Lists the showrooms linked to one post, read from the reply's "srm" array.
	 */
	public static ResponseHandler<List<ShowroomInfo>> getShowroomsByPost(String postId) {
		try {
			return MomentApi.request("s2", "profile/g_srm_by_pst").params(buildRequestParams().put("pstId", postId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[getShowroomListByPost] " + res.toString());
					complete(JsonHelper.mapJsonArray(res.optJSONArray("srm"), ShowroomInfo::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Post, showroom and place ids are sent together as "srmId", "pstId" and "plcId"; the reply
	 * carries no data.
	 */
	public static ResponseHandler<?> addPostToShowroom(String showroomId, String postId, String placeId) {
		try {
			JSONObject params = buildRequestParams()
					.put("srmId", showroomId)
					.put("pstId", postId)
					.put("plcId", placeId);
			return MomentApi.request("s2", "profile/a_srm_pst").params(params).execute().then(new SuccessHandler("Failed adding post to showroom"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Each key serialises itself through toJSONObject, so several posts from different showrooms
	 * can be removed in one "ls" request.
	 */
	public static ResponseHandler<?> removePostsFromShowroom(List<ShowroomPostKey> keys) {
		try {
			JSONArray ls = new JSONArray();
			for (ShowroomPostKey key : keys) ls.put(key.toJSONObject());
			return MomentApi.request("s2", "profile/d_srm_pst").params(buildRequestParams().put("ls", ls)).execute().then(new SuccessHandler("Failed deleting post to showroom"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Uses the same "profile/e_srm_n" endpoint as editShowroomName, but sends no "srmId" and
	 * always sends "isShow" as "1". The reply is wrapped in a ShowroomResult.
	 */
	public static ResponseHandler<ShowroomResult> addShowroomName(String newName) {
		try {
			return MomentApi.request("s2", "profile/e_srm_n").params(
					buildRequestParams()
					.put("name", newName)
					.put("isShow", "1")
					).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[addShowroomName] " + res.toString());
					complete(new ShowroomResult(res));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * putOpt skips null values, so a caller can change only the name or only the visibility by
	 * passing null for the other. The parameters are logged before sending, and the reply is
	 * wrapped in a ShowroomResult.
	 */
	public static ResponseHandler<?> editShowroomName(String showroomId, String newName, String isShow) {
		try {
			JSONObject json = buildRequestParams()
					.put("srmId", showroomId)
					.putOpt("name", newName)
					.putOpt("isShow", isShow);
			Logger.logDebug("[editShowroomName] " + json.toString());
			return MomentApi.request("s2", "profile/e_srm_n").params(json
					).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					Logger.logDebug("[editShowroomName] " + res.toString());
					complete(new ShowroomResult(res));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * new JSONArray(srmIds) keeps the list order, which is sent as "order".
	 */
	public static ResponseHandler<?> reorderShowrooms(List<String> srmIds) {
			try {
				JSONArray json = new JSONArray(srmIds);
				return MomentApi.request("s2", "profile/e_srm_o").params(
						buildRequestParams()
						.put("order", json)
						).execute().then(new SuccessHandler("Failed reordering showroom"));
			} catch (JSONException e) {
				e.printStackTrace();
				return ApiClient.error(e);
			}
	}
	public static ResponseHandler<?> deleteShowroom(String srmId) {
		try {
			return MomentApi.request("s2", "profile/d_srm").params(buildRequestParams().put("srmId", srmId)).execute().then(new SuccessHandler("Failed deleting showroom"));
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * The filter is sent as "t" and the Page cursor is attached after the parameters. Posts are
	 * read from the reply's "p" array.
	 */
	public static ResponseHandler<Feed> getPostsByFilter(String userId, String filter, Page<String> resume) {
		try {
			return MomentApi.request("s2", "profile/g_pbyf").params(buildRequestParams().put("u", userId).put("t", filter)).page(resume).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("p"), Feed::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Users come from the reply's "u" array, each deflated into a User.
	 */
	public static ResponseHandler<List<User>> getFollowingUsers(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_fu_l").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("u"), User::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Reads the same "u" key as getFollowingUsers, but passes the array to
	 * QuantityUsers.fromJSONArray instead of deflating users.
	 */
	public static ResponseHandler<QuantityUsers> getFollowCount(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_fu").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(new QuantityUsers().fromJSONArray(res.optJSONArray("u")));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Tags are read from the reply's "t" array and deflated as PopularTag.
	 */
	public static ResponseHandler<PopularTag> getPopularTags(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_ht").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("t"), PopularTag::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * Sends no paging, so the result is whatever single set the reply's "p" array holds.
	 */
	public static ResponseHandler<List<Feed>> getRecentPosts(String userId) {
		try {
			return MomentApi.request("s2", "profile/g_rct").params(buildRequestParams().put("u", userId)).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("p"), Feed::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
	/**
	 * The date string is sent as "t", and paging uses an Integer cursor where getPostsByFilter
	 * uses a String one.
	 */
	public static ResponseHandler<Feed> getPostsByTime(String userId, String date, Page<Integer> resume) {
		try {
			return MomentApi.request("s2", "profile/g_pbyt").params(buildRequestParams().put("u", userId).put("t", date)).page(resume).execute().then(new ResponseHandler<JSONObject>() {
				@Override
				public void onResult(JSONObject res) {
					complete(JsonHelper.mapJsonArray(res.optJSONArray("p"), Feed::deflate));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}
}
