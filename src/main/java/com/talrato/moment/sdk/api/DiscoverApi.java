/*
 * Wraps the discover endpoints of the Moment service as static calls that each build a JSON
 * parameter object, send it through MomentApi.request and hand back a ResponseHandler. Most calls
 * chain a second handler that turns named JSON arrays in the response into model lists through
 * JsonHelper.mapJsonArray and the models' deflate functions. searchNearby, getRecommendations and
 * getRecommendedUsers return the unparsed send() result instead. Paged calls share the caller's
 * Page object and advance it as an offset when each batch arrives. A JSONException while building
 * parameters is caught and turned into ApiClient.error(e), so callers get a handler rather than an
 * exception.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Weather;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.StreamlineUserStory;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverApi {

	/**
	 * Offset-paged showroom search by key. The caller must pass the same Page on each call so that
	 * the offset keeps growing between requests.
	 */
	public static ResponseHandler<List<ShowroomInfo>> fetchShowrooms(String key, Page<Integer> page) {
		try {
			return MomentApi.request("s1", "discover/sh_clt")
					.params(RestApiHelper.buildRequestParams().put("k", key))
					.page(page)
					.send()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) {
							// The "s" array is read with optJSONArray, so a response without it
							// raises no JSONException here.
							List<ShowroomInfo> list = JsonHelper.mapJsonArray(response.optJSONArray("s"), ShowroomInfo::deflate);
							// Adds the batch size to the offset, starting from 0 when the page has
							// no value yet: a page at 20 that receives 15 showrooms moves to 35.
							// The batch size is also passed to updateHasMore.
							page.setValue(page.valueOr(0) + list.size()).updateHasMore(list.size());
							complete(list); // 必回传
						} });
		} catch (JSONException e) {
			// Reached when putting the key into the parameter object fails.
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Runs one keyword search bounded by the visible map area and returns every result kind in one
	 * multimap. Callers must read values by key and cast them to the type that key holds.
	 */
	public static ResponseHandler<Multimap<String, Object>> searchAllTypes(String str, LatLngBounds ll) {
		try {
			return MomentApi.request("s1", "discover/s_alltype")
					.params(RestApiHelper.buildRequestParams()
							.put("kw", str)
							.put("v", LocationUtils.boundsToJson(ll)))
					.send()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) {
							// ArrayListMultimap keeps each section's order. Because putAll with an
							// empty list adds nothing, a section with no results has no key at
							// all.
							Multimap<String, Object> map = ArrayListMultimap.create();
							// "t" holds plain strings, "p" GeoInfo, "s" StreamlineUserStory and
							// "c" ShowroomInfo objects.
							map.putAll("t", JsonHelper.toStringList(response.optJSONArray("t")));
							map.putAll("p", JsonHelper.mapJsonArray(response.optJSONArray("p"), GeoInfo::deflate));
							map.putAll("s", JsonHelper.mapJsonArray(response.optJSONArray("s"), StreamlineUserStory::deflate));
							map.putAll("c", JsonHelper.mapJsonArray(response.optJSONArray("c"), ShowroomInfo::deflate));
							complete(map);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		} }

	/**
	 * Same parameters as searchAllTypes, but it returns only GeoInfo results and pages them by
	 * offset.
	 */
	public static ResponseHandler<List<GeoInfo>> searchAll(String str, LatLngBounds ll, Page<Integer> page) {
		try {
			return MomentApi.request("s1", "discover/search_all")
					.params(RestApiHelper.buildRequestParams()
							.put("kw", str)
							.put("v", LocationUtils.boundsToJson(ll)))
					.page(page)
					.send()
					.then(new ResponseHandler<JSONObject>() {

						@Override
						public void onResult(JSONObject response) {
							List<GeoInfo> geoInfos = JsonHelper.mapJsonArray(response.optJSONArray("s"), GeoInfo::deflate);
							// Same offset update as fetchShowrooms: a page at 0 that receives 10
							// entries moves to 10.
							page.setValue(page.valueOr(0) + geoInfos.size()).updateHasMore(geoInfos.size());
							complete(geoInfos);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * No result parser is chained, so the handler yields the raw response and the caller must
	 * interpret its shape.
	 */
	public static ResponseHandler<?> searchNearby(String keyword, LatLngBounds ll) {
		try {
			return MomentApi.request("s1", "discover/search_near2")
					.params(RestApiHelper.buildRequestParams()
							.put("kw", keyword)
							.put("v", LocationUtils.boundsToJson(ll)))
					.send();
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		}
	}

	/**
	 * Sends only the bounds and returns the raw JSONObject response.
	 */
	public static ResponseHandler<JSONObject> getRecommendations(LatLngBounds ll) {
		try {
			return MomentApi.request("s1", "discover/g_rcm2")
					.params(RestApiHelper.buildRequestParams().put("v", LocationUtils.boundsToJson(ll)))
					.send();
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		} }

    /**
     * Parameters are built around the given point and also carry the bounds. The "w" array is
     * turned into a single Weather object.
     */
    public static ResponseHandler<Weather> getWeather(final LatLng latlng, LatLngBounds ll) {
        try {
            return MomentApi.request("s1", "discover/g_wtr")
                    .params(RestApiHelper.buildRequestParamsAt(latlng).put("v", LocationUtils.boundsToJson(ll)))
                    .send()
                    .then(new ResponseHandler<JSONObject>() {

                        @Override
                        public void onResult(JSONObject response) {
                            complete(Weather.deflate(response.optJSONArray("w"))); // 必回传
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        } }

    /**
     * Built with the same parameters as getWeather, but the response is returned unparsed.
     */
    public static ResponseHandler<JSONObject> getRecommendedUsers(LatLng center, LatLngBounds ll) {
		try {
			return MomentApi.request("s1", "discover/g_rcmu")
					.params(RestApiHelper.buildRequestParamsAt(center).put("v", LocationUtils.boundsToJson(ll)))
					.send();
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiClient.error(e);
		} }

    /**
     * Not paged: the whole "s" array is mapped to showrooms in one call.
     */
    public static ResponseHandler<List<ShowroomInfo>> getRecommendedShowrooms(LatLng center, LatLngBounds ll) {
        try {
            return MomentApi.request("s1", "discover/g_rcm_clt")
                    .params(RestApiHelper.buildRequestParamsAt(center).put("v", LocationUtils.boundsToJson(ll)))
                    .send()
                    .then(new ResponseHandler<JSONObject>() {

                        @Override
                        public void onResult(JSONObject response) {
                            complete(JsonHelper.mapJsonArray(response.optJSONArray("s"), ShowroomInfo::deflate)); // 必回传
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        } }

    /**
     * Declared as ResponseHandler<?>, though it completes with a List<String> read from "t". The
     * page offset grows by the number of strings returned.
     */
    public static ResponseHandler<?> searchTopics(String topic, Page<Integer> page) {
        try {
            return MomentApi.request("s1", "discover/s_tp2")
                    .params(RestApiHelper.buildRequestParams().put("t", topic))
                    .page(page)
                    .send()
                    .then(new ResponseHandler<JSONObject>() {
 
                        @Override
                        public void onResult(JSONObject response) {
                            List<String> list = JsonHelper.toStringList(response.optJSONArray("t"));
                            page.setValue(page.valueOr(0) + list.size()).updateHasMore(list.size());
                            complete(list); // 必回传
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        } }

    public static ResponseHandler<?> searchUserStories(String keyword, Page<Integer> page) {
        try {
            // Keeps at most the first 128 characters: a 200-character keyword is sent as its first
            // 128, and a 50-character one is sent unchanged.
            String key = keyword.length() > 128 ? keyword.substring(0, 128) : keyword;
            return MomentApi.request("s1", "discover/sh_usr")
                    .params(RestApiHelper.buildRequestParams().put("k", key))
                    .page(page)
                    .send()
                    .then(new ResponseHandler<JSONObject>() {

                        @Override
                        public void onResult(JSONObject response) {
                            List<StreamlineUserStory> users = JsonHelper.mapJsonArray(response.optJSONArray("s"), StreamlineUserStory::deflate);
                            page.setValue(page.valueOr(0) + users.size()).updateHasMore(users.size());
                            complete(users);
                        }
                    });
        } catch (JSONException e) {
            // Unlike the other methods here, the exception goes to Logger.logException rather than
            // printStackTrace.
            Logger.logException(e);
            return ApiClient.error(e);
        } }
}
