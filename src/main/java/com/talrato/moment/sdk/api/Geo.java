/*
 * Wraps the location ("geo") endpoints of the remote API as static calls that each return a
 * ResponseHandler the caller chains on. Most methods build a JSON parameter object with
 * RestApiHelper, send it through MomentApi.request(...).execute(), and attach a then-handler whose
 * onResult turns the response body into models (Feed, GeoInfo, claim objects) before calling
 * complete. The paged variants take a caller-owned Page and advance it inside onResult, so the
 * same Page must be passed back for the next page. Two bounds queries resolve a host from
 * SettingsManager and call it as an external request, returning raw JSON. fetchGeoMoreDetails is
 * the one call that writes its result into an existing GeoInfo instead of building new objects.
 */
package com.talrato.moment.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.claim.ClaimDetail;
import com.talrato.moment.sdk.model.claim.ClaimExpiry;
import com.talrato.moment.sdk.model.claim.ClaimStatus;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.ViewIds;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; each call is independent, and any state lives in the Page or GeoInfo
 * objects callers pass in.
 */
public class Geo {
    /**
     * Flags that can be sent for a location through fetchGeoStatuses; the enum constant is the map
     * key and its id is the request field written.
     */
    public enum GeoStatus {
        POST("");

        /**
         * Used directly as the JSON parameter name in fetchGeoStatuses, so each constant needs a
         * distinct id or later entries overwrite earlier ones.
         */
        String id;

        GeoStatus(String id) {
            this.id = id;
        }
    }

    /**
     * Sends the place string with a two-element showroom array and completes with the decoded feed
     * list; a JSONException while building parameters yields ApiClient.error instead of a request.
     */
    public static ResponseHandler<List<Feed>> fetchShowroomFeeds(String place, ShowroomInfo showroom) {
        try {
            // The array order is owner id first, then showroom id; a null showroom or owner throws
            // NullPointerException, which the JSONException catch does not handle.
            JSONArray srm = new JSONArray();
            srm.put(showroom.getOwner().id);
            srm.put(showroom.getSrmId());
            JSONObject param = RestApiHelper.buildRequestParams().put("", place).put("", srm);
            return MomentApi.request("", "")
                            .params(param).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    // Each element of the response array is decoded with
                                    // Feed.deflate, so the list keeps the server's order.
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Same showroom array as fetchShowroomFeeds, but the area is the map viewport instead of a
     * place string.
     */
    public static ResponseHandler<List<Feed>> fetchShowroomFeedsInBounds(Context context, LatLngBounds viewport, ShowroomInfo showroom) {
        try {
            JSONArray srm = new JSONArray();
            srm.put(showroom.getOwner().id);
            srm.put(showroom.getSrmId());

            ViewIds.get(context);
            // The viewport is serialized by LocationUtils.boundsToJson, so the server receives the
            // visible rectangle rather than a single point.
            JSONObject param = RestApiHelper.buildRequestParams().put("", LocationUtils.boundsToJson(viewport))
				                            .put("", srm);
            return MomentApi.request("", "geo/g_pbyclt")
                            .params(param).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Lists locations around the device's current position, optionally narrowed by a search
     * keyword.
     */
    public static ResponseHandler<List<GeoInfo>> fetchCurrentLocationGeoInfos(Context context, String keyword) {
        try {
            // This can be null when LocationService has no position yet; the next statement copes
            // with that.
            LatLng latLng = LocationService.getInstance(context).getCurrentLatLng();
            // org.json putOpt skips a null value, so with no position the coordinates are left out
            // and the request goes out with the keyword alone, or with neither.
            JSONObject param = RestApiHelper.buildRequestParams().putOpt("", latLng != null ? String.valueOf(latLng.latitude) : null)
				                            .putOpt("", latLng != null ? String.valueOf(latLng.longitude) : null);
            // An empty or null keyword is not sent at all, rather than being sent as an empty
            // string.
            if (!TextUtils.isEmpty(keyword)) {
                param.putOpt("", keyword);
            }
            return MomentApi.request("", "")
                            .params(param).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), GeoInfo::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Passes an empty filter, which the isEmpty check in requestGeoByBoundsWithFilter drops, so no
     * filter field is sent.
     */
    public static ResponseHandler<JSONObject> requestGeoByBounds(Context context, LatLngBounds viewport, String keyword) {
        return requestGeoByBoundsWithFilter(context, viewport, keyword, "");
    }

    /**
     * Unlike most calls here, this one goes to a host chosen at runtime and returns the raw
     * response JSON without mapping it to models.
     */
    public static ResponseHandler<JSONObject> requestGeoByBoundsWithFilter(Context context, LatLngBounds viewport, String keyword, String filter) {
        try {
            String vid = ViewIds.get(context);
            // The host is looked up in the settings' getGtm() values using the per-context id from
            // ViewIds, so different contexts can reach different hosts.
            String host = SettingsManager.getInstance(context).getGtm().getValue(vid);
            JSONObject param = RestApiHelper.buildRequestParams().put("", LocationUtils.boundsToJson(viewport)).put("", keyword);
            if (!TextUtils.isEmpty(filter)) {
                param.put("", filter);
            }
            return MomentApi.client.newRequest(String.format("https://%s/api5.0", host), "").external().params(param).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Resolves the host exactly as requestGeoByBoundsWithFilter does, but sends only the viewport
     * and returns the unmapped JSON.
     */
    public static ResponseHandler<JSONObject> requestBoundsInfo(Context context, LatLngBounds viewport) {
        try {
            String vid = ViewIds.get(context);
            String host = SettingsManager.getInstance(context).getGtm().getValue(vid);
            return MomentApi.client.newRequest(String.format("https://%s/api5.0", host), "").external().params(RestApiHelper.buildRequestParams().put("", LocationUtils.boundsToJson(viewport))).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Completes with a ClaimStatus built from the whole body; if building parameters throws
     * JSONException this returns null, so callers must check for null before chaining.
     */
    public static ResponseHandler<ClaimStatus> fetchGeoSummary(String geoId) {
        try {
            return MomentApi.request("", "").params(RestApiHelper.buildRequestParams().put("", geoId)).execute().then(new ResponseHandler<JSONObject>() {
                @Override
                public void onResult(JSONObject body) {
                    complete(new ClaimStatus(body));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the geo id with a category and completes with a ClaimDetail; returns null, not an
     * error handler, on JSONException.
     */
    public static ResponseHandler<ClaimDetail> fetchGeoResult(String geoId, String category) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geoId).put("", category)).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(new ClaimDetail(body));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the geo id, a type and a code and completes with a ClaimExpiry; like the two methods
     * above it returns null on JSONException.
     */
    public static ResponseHandler<ClaimExpiry> fetchGeoResultWithCode(String geoId, String type, String code) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geoId).put("", type).put("code", code)).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(new ClaimExpiry(body));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paged feed listing for a location inside a viewport; the geo id is lower-cased before
     * sending, so a null geo throws NullPointerException.
     */
    public static ResponseHandler<?> fetchFeedsInBoundsCounted(String geo, LatLngBounds viewport, Page<Integer> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geo.toLowerCase())
				                            .put("", LocationUtils.boundsToJson(viewport)))
                            .paging(page).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    List<Feed> feeds = JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate);
                                    // The page value is an offset that grows by the number of
                                    // feeds received: from an unset page valueOr(0) gives 0, 20
                                    // feeds make it 20, and a next batch of 15 makes it 35;
                                    // updateHasMore gets the batch size.
                                    page.setValue(page.valueOr(0) + feeds.size()).updateHasMore(feeds.size());
                                    complete(feeds);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Writes one 1/0 field per map entry; only the statuses present in the map are sent, and
     * absent ones are left unchanged by this request.
     */
    public static ResponseHandler<?> fetchGeoStatuses(String geoId, EnumMap<GeoStatus, Boolean> map) {
        try {
            JSONObject param = RestApiHelper.buildRequestParams().put("", geoId);
            // map.get(key) is unboxed to boolean, so every value in the map must be non-null or
            // this throws NullPointerException.
            for (GeoStatus key : map.keySet()) param.put(key.id, map.get(key) ? 1 : 0);
            // SuccessHandler carries the failure message, which includes the geo id and the map's
            // toString so a failed update can be traced.
            return MomentApi.request("", "")
                            .params(param).execute()
                            .then(new SuccessHandler("Failed setting location status: " + geoId + " with " + map));
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Collects a location, with locId sent only when it is non-empty; returns null on
     * JSONException.
     */
    public static ResponseHandler<Boolean> collectLocation(String geoId, String locId) {
        try {
            JSONObject param = RestApiHelper.buildRequestParams().put("", geoId);
            if (!TextUtils.isEmpty(locId)) {
                param.put("", locId);
            }
            return MomentApi.request("", "").params(param).execute()
                            .then(new SuccessHandler("Failed collecting location: " + geoId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses collectLocation using only the geo id; returns null on JSONException.
     */
    public static ResponseHandler<Boolean> uncollectLocation(String geoId) {
        try {
            return MomentApi.request("", "").params(RestApiHelper.buildRequestParams().put("", geoId)).execute()
                            .then(new SuccessHandler("Failed uncollecting location: " + geoId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Coordinates go through LocationUtils.formatCoordinate as separate params, while the visited
     * flag travels in the parameter object as filterDis; pos must be non-null.
     */
    public static ResponseHandler<List<GeoInfo>> fetchNearbyGeoInfos(LatLng pos, boolean visited) {
        try {
            return MomentApi.request("", "")
                            .param("", LocationUtils.formatCoordinate(pos.latitude)).param("", LocationUtils.formatCoordinate(pos.longitude))
                            .params(RestApiHelper.buildRequestParams().put("filterDis", visited)).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), GeoInfo::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Same as fetchNearbyGeoInfos plus the geo string as an extra param, so the search is anchored
     * to that location as well as the position.
     */
    public static ResponseHandler<List<GeoInfo>> fetchGeoInfosAround(String geo, LatLng pos, boolean visited) {
        try {
            return MomentApi.request("", "")
                            .param("", geo)
                            .param("", LocationUtils.formatCoordinate(pos.latitude)).param("", LocationUtils.formatCoordinate(pos.longitude))
                            .params(RestApiHelper.buildRequestParams()
                                            .put("filterDis", visited))
                            .execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), GeoInfo::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Sends only the viewport and hands back the unmapped response, leaving parsing to the caller.
     */
    public static ResponseHandler<?> queryBounds(LatLngBounds viewport) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", LocationUtils.boundsToJson(viewport))).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Viewport query narrowed by a keyword; the keyword is put as given, so a null keyword is not
     * sent.
     */
    public static ResponseHandler<?> queryBoundsByKeyword(String keyword, LatLngBounds viewport) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", keyword).put("", LocationUtils.boundsToJson(viewport))).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * The tag is lower-cased before sending, so tag lookups do not depend on the caller's case; a
     * null tag throws NullPointerException.
     */
    public static ResponseHandler<?> queryTagBounds(String tag, LatLngBounds viewport) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("tag", tag.toLowerCase()).put("", LocationUtils.boundsToJson(viewport)))
                            .execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Paged tag feeds within one pid; advances the caller's Page offset the same way as
     * fetchFeedsInBoundsCounted.
     */
    public static ResponseHandler<?> fetchTagFeedsWithPid(String tag, String pid, Page<Integer> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("tag", tag.toLowerCase()).put("pid", pid))
                            .paging(page).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    List<Feed> feeds = JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate);
                                    // Offset plus batch size, for example a page at 40 receiving
                                    // 10 feeds moves to 50 before complete runs.
                                    page.setValue(page.valueOr(0) + feeds.size()).updateHasMore(feeds.size());
                                    complete(feeds);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Paged tag feeds without a pid, using the same offset bookkeeping on the Page.
     */
    public static ResponseHandler<?> fetchTagFeedsCounted(String tag, Page<Integer> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("tag", tag.toLowerCase()))
                            .paging(page).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    List<Feed> feeds = JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate);
                                    page.setValue(page.valueOr(0) + feeds.size()).updateHasMore(feeds.size());
                                    complete(feeds);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Uses a string-keyed Page rather than a numeric offset, and its handler can complete with
     * either a single GeoInfo or a feed list, which is why the return type is a wildcard.
     */
    public static ResponseHandler<?> fetchPostsPaged(String geoId, Page<String> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", "0")
                                            .put("", geoId)
                                            .put("", "1"))
						                    .paging(page).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    // When the body carries a non-empty object under this key, the
                                    // call completes with that location's GeoInfo and skips feed
                                    // parsing entirely; an empty object falls through to the feed
                                    // path.
                                    if (body.has("")) {
                                        JSONObject base = body.optJSONObject("");
                                        if (base != null && base.length() > 0) {
                                            complete(GeoInfo.deflate(base));
                                            return;
                                        }
                                    }

                                    List<Feed> feeds = JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate);
                                    // Hands the decoded feeds and an id extractor to the Page,
                                    // which uses feed.id to move its string-keyed position
                                    // forward.
                                    page.select(feeds, feed -> feed.id);
                                    // Logs the batch size together with the page's size and
                                    // hasMore after select has updated them, which helps trace
                                    // paging.
                                    Logger.debug("", "[FEED] getPosts:" + geoId + " >> " + feeds.size() + ", pagination=" + page.getSize() + ", has_more: " + page.hasMore());
                                    complete(feeds);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Completes with one GeoInfo decoded from a nested object of the response.
     */
    public static ResponseHandler<GeoInfo> fetchGeoInfo(String geo) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geo)).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(GeoInfo.deflate(body.optJSONObject("")));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * The ids are sent as a JSON array and the response is read as an object keyed by those same
     * ids.
     */
    public static ResponseHandler<List<GeoInfo>> fetchGeoInfosByIds(Collection<String> ids) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("ids", new JSONArray(ids))).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    // Iterates the requested ids, not the body, so the output
                                    // follows the caller's order; for ids a, b, c where b's entry
                                    // is absent or empty, the list holds GeoInfos for a and c
                                    // only.
                                    List<GeoInfo> list = Stream.fromIterable(ids).map((String id) -> body.optJSONObject(id))
                                                                    .filter(obj -> obj != null && obj.length() > 0)
                                                                    .map(GeoInfo::deflate).collect(Collectors.toList());
                                    complete(list);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Fills geo.more in place from a request made at the location's own position, then completes
     * with the same GeoInfo instance the caller passed.
     */
    public static ResponseHandler<?> fetchGeoMoreDetails(GeoInfo geo) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParamsAt(geo.getPosition()).put("", geo.place.id))
                            .execute().then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    // Each section is cleared before being refilled, so a section
                                    // absent from the response ends up empty instead of keeping
                                    // results from an earlier query.
                                    geo.more.recentVisits.clear();
                                    if (body.has("")) {
                                        geo.more.recentVisits.addAll(JsonHelper.mapJsonArray(body.optJSONArray(""),
                                                        (JSONObject e) -> {
                                                            Feed feed = Feed.deflate(e.optJSONObject(""));
                                                            feed.source.user.stats.fromJSONArray(e.optJSONArray(""));
                                                            return UserStory.wrap(feed);
                                                        }));
                                    }

                                    // Popular tags are replaced with those decoded by
                                    // PopularTag.deflate, following the same clear-then-fill rule.
                                    geo.more.tags.clear();
                                    if (body.has("")) {
                                        geo.more.tags.addAll(JsonHelper.mapJsonArray(body.optJSONArray(""), PopularTag::deflate));
                                    }

                                    // Nearby feeds follow the same clear-then-fill rule, decoded
                                    // as plain Feeds.
                                    geo.more.nearby.clear();
                                    if (body.has("")) {
                                        geo.more.nearby.addAll(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                    }

                                    // Set only after all three sections are rebuilt, so queried
                                    // marks a GeoInfo whose details have been loaded at least
                                    // once.
                                    geo.more.queried = true;
                                    complete(geo);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
    // ---------- Geo feed

    public static ResponseHandler<?> fetchFilteredFeedsInBounds(LatLngBounds viewport, String geo, String token, String filter, Page<Integer> page) {
        // Paged feed query combining a geo id, the viewport and a token, with an optional filter;
        // unlike the counted variants it does not update the Page in its handler.
        try {
            JSONObject param = RestApiHelper.buildRequestParams().put("", geo).put("", LocationUtils.boundsToJson(viewport)).put("", token);
            // The filter is added only when non-empty and not equal to either of the two values
            // compared here; those two values produce the same request as no filter.
            if (!TextUtils.isEmpty(filter) && !TextUtils.equals(filter, "framyers") && !TextUtils.equals(filter, "following")) {
                param.put("", filter);
            }

            return MomentApi.request("", "").params(param).paging(page).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Paged feeds for one geo id; the caller's Page offset grows by each batch size, for example
     * from 0 to 25 after a 25-feed batch.
     */
    public static ResponseHandler<?> fetchFeedsCounted(String geoId, Page<Integer> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geoId))
                            .paging(page).execute().then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    List<Feed> feeds = JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate);
                                    page.setValue(page.valueOr(0) + feeds.size()).updateHasMore(feeds.size());
                                    complete(feeds);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Shortcut that asks for the latest feeds with no filter.
     */
    public static ResponseHandler<List<Feed>> fetchGeoFeeds(String geoId) {
        return fetchFeedsByFilter(geoId, "", true/* latest */);
    }

    /**
     * Builds an unpaged request: the latest flag and a non-empty filter each add one field, so
     * passing false and an empty filter sends only the geo id.
     */
    public static ResponseHandler<List<Feed>> fetchFeedsByFilter(String geoId, String filter, boolean latest) {
        try {
            JSONObject param = RestApiHelper.buildRequestParams().put("", geoId);
            // The flag is sent as the string "1" and left out entirely when false, rather than
            // being sent as 0.
            if (latest) param.put("", "1");
            if (!TextUtils.isEmpty(filter)) param.put("", filter);

            return MomentApi.request("", "")
                            .params(param).execute()
                            .then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    /**
     * Delegates with a null Page, so the request is made without a caller-held page.
     */
    public static ResponseHandler<?> fetchFeedsDefault(String geoId, String locId) {
        return fetchPidFeedsCounted(geoId, locId, null/* page */);
    }

    /**
     * Sends the geo id and a pid; the page is only passed to paging, and the handler completes
     * with the feeds without advancing the Page.
     */
    public static ResponseHandler<?> fetchPidFeedsCounted(String geoId, String locId, Page<Integer> page) {
        try {
            return MomentApi.request("", "")
                            .params(RestApiHelper.buildRequestParams().put("", geoId).put("pid", locId))
                            .paging(page).execute().then(new ResponseHandler<JSONObject>() {
                                @Override
                                public void onResult(JSONObject body) {
                                    complete(JsonHelper.mapJsonArray(body.optJSONArray(""), Feed::deflate));
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
}
