/*
 * Loads data for the home map. Each query fires two asynchronous requests: the user's recent post
 * count, and a geo lookup for the visible bounds. A Countdown of 2 builds the result only after
 * both have reported. The geo response is stored in a per-query map and parsed into major and
 * minor points of interest plus avatars. These are trimmed by the active filters, and the user's
 * own avatar may be merged in before the callback receives the built MapResult. The fields bounds,
 * avatarCount and syncedPostCount are shared by these callbacks and are overwritten on each query.
 */
package com.talrato.moment.ui.home;

import android.os.Build;
import android.text.TextUtils;

import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.marker.PoiMarkerRenderer;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.User;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMapPresenter extends MapDataLoader {

    private static final String TAG = "";

    private BaseMapPage mapPage;
    /**
     * Bounds of the latest query. onPopInsLoaded drops responses for any other bounds.
     */
    private LatLngBounds bounds = null;

    private String filter;
    // location, avatar, gift, bonus
    private List<String> filters = Lists.newArrayList();
    /**
     * Avatar slots already taken by the preview or by the user's own avatar. It is subtracted from
     * both the avatar limit and the cluster threshold.
     */
    private int avatarCount = 0;
    /**
     * Latest value from syncRecentPostCount. A positive count alone enables the own-avatar merge
     * in onPostsFetched.
     */
    private int syncedPostCount = 0;

    public HomeMapPresenter(BaseMapPage mapPage) {
        super(mapPage);
        this.mapPage = mapPage;
    }

    /**
     * Changing filters evicts the minor layer renderer's markers when that renderer is a
     * PoiMarkerRenderer, then calls clearCaches before any later query.
     */
    public void setFilters(String filter, List<String> filters) {
        this.filter = filter;
        // The list is stored by reference, not copied. applyFilters, convertAvatars and onFiltered
        // read it on every later query.
        this.filters = filters;
        if (this.mapPage.getMinorLayer().getRenderer() instanceof PoiMarkerRenderer)
            ((PoiMarkerRenderer) this.mapPage.getMinorLayer().getRenderer()).evictAll();
        clearCaches();
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public int getAvatarLimit() {
        // The budget is 6 below Android M and 8 otherwise, minus the slots already used. With the
        // preview visible, avatarCount is 1, giving 5 or 7.
        int total = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 6 : 8;
        return total - avatarCount;
    }

    @Override
    public int getPoiLimit() {
        return 6;
    }

    @Override
    public int getClusterThreshold() {
        // Same pattern as getAvatarLimit with 3 or 5. On M and above, with one slot used, the
        // threshold is 4.
        int total = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 3 : 5;
        return total - avatarCount;
    }

    @Override
    public void query(final LatLngBounds bounds, final MapDataLoader.ResultCallback<MapDataLoader.MapResult> callback) {
        this.bounds = bounds;

        // Reset before the new fetches, so limits read during this query start from the full
        // budget until convertAvatars sets it to 1.
        this.avatarCount = 0;
        final Map<String, JSONObject> fetchResults = Maps.newHashMap();
        // The Countdown needs exactly two countDown calls, one from setSyncedPostCount and one
        // from onPopInsLoaded. If the geo response belongs to bounds that are no longer current,
        // it never counts down, and onPostsFetched does not run for that query.
        Countdown countdown = new Countdown(2).setCallback(() -> onPostsFetched(fetchResults, callback, bounds));
        AccountStore.getCurrentUser().syncRecentPostCount(count -> setSyncedPostCount(countdown, count));
        // fetchResults is local to this call, so an earlier overlapping query cannot write into
        // this query's map.
        loadFromApi(bounds, object -> onPopInsLoaded(bounds, fetchResults, countdown, object));
    }

    private void onPostsFetched(Map<String, JSONObject> results, MapDataLoader.ResultCallback<MapDataLoader.MapResult> callback, final LatLngBounds bounds) {
        JSONObject object = results.get("");
        MapDataLoader.MapResult.MapResultBuilder result = new MapDataLoader.MapResult.MapResultBuilder();

        // checkOldFriends is true if recent posts were synced or the profile post is no older than
        // 30 days. The window is 30*24*3600*1000L = 2,592,000,000 ms, which becomes a long at the
        // final 1000L factor.
        User user = AccountStore.getCurrentUser();
        // Within the last 30 days
        boolean checkOldFriends = syncedPostCount > 0 || user.profile.post.createdAt >= new Date().getTime() - 30 * 24 * 3600 * 1000L;

        List<PointOfInterest> majors = parsePois(object, "");
        List<PointOfInterest> minors = parsePois(object, "");
        List<AvatarGeo> avatars = parseAvatars(results.get(""));

        // Filtering runs before convertAvatars. The own avatar is merged only when filters is
        // empty, and applyFilters returns at once in that case, so the two steps never act on the
        // same list state.
        applyFilters(majors, minors, avatars);

        result.addMajor(majors);
        result.addMinor(minors);
        result.addAvatars(convertAvatars(bounds, avatars, checkOldFriends));

        callback.accept(result.build());
    }

    /**
     * Counts down regardless of whether it runs before or after onPopInsLoaded. count must not be
     * null, since it is unboxed into an int.
     */
    private void setSyncedPostCount(Countdown countdown, Integer count) {
        syncedPostCount = count;
        countdown.countDown();
    }

    private void onPopInsLoaded(LatLngBounds bounds, Map<String, JSONObject> results, Countdown countdown, JSONObject object) {
        // LatLngBounds are compared with equals. A response for bounds that differ from the latest
        // query is ignored, and its countdown stays at one.
        if (bounds.equals(this.bounds)) {
            results.put("", object.optJSONObject(""));
            results.put("", object.optJSONObject(""));
            countdown.countDown();
        }
    }

    public void loadFromApi(LatLngBounds bounds, ValueConsumer<JSONObject> consumer) {
        // The endpoint argument depends on VariantSwitch.isVariantB(). filter is passed as it
        // stands and is still null until setFilters has been called.
        Geo.requestGeoByBoundsWithFilter(getContext(), bounds, VariantSwitch.isVariantB() ? "" : "", filter).then(new ResponseHandler<JSONObject>() {
            @Override public void onResult(JSONObject result) {
                JSONObject json = result.optJSONObject("");
                // The second array's items are appended to the first. With org.json, optJSONArray
                // returns the stored array, so when the first key exists the merge lands inside
                // result itself. When it is absent, a fresh array is used and the merged count
                // only reaches the log.
                JSONArray alljsons = json.has("")? json.optJSONArray("") : new JSONArray();
                JSONArray p3jsons = json.has("")? json.optJSONArray("") : new JSONArray();
                int len = p3jsons.length();
                for (int i = 0; i < len; i++)
                    alljsons.put(p3jsons.optJSONObject(i));
                Logger.debug(TAG, "" + p3jsons.length() + " items. i=" + alljsons.length() + " items in " + bounds + " queried from api.");
                // The whole response object is passed on, not the merged array.
                consumer.accept(result);
            }
        });
    }

    private List<AvatarGeo> convertAvatars(LatLngBounds bounds, List<AvatarGeo> avatars, boolean checkOldFriends) {
        // A visible preview reserves one avatar slot, even when checkOldFriends is false and the
        // list is returned unchanged.
        if (mapPage.isPreviewVisible())
            avatarCount = 1;

        if (!checkOldFriends)
            return avatars;

        // Put my avatar into the list if I have a checked-in post inside the bounds
        if (filters.isEmpty()) {
            User user = AccountStore.getCurrentUser();
            AvatarGeo myAvatarGeo = new AvatarGeo();
            myAvatarGeo.user = user;
            myAvatarGeo.place = user.profile.place;
            myAvatarGeo.post = user.profile.post;
            myAvatarGeo.setWeight(10000);

            // If checked in my post in my current bounds
            boolean myAvatarExist = false;
            // The merge needs a checked-in post whose place lies inside the queried bounds.
            // Otherwise avatars comes back unchanged apart from avatarCount.
            if (user.hasCheckedInPost() && bounds.contains(myAvatarGeo.place.position)) {
                // The loop does not stop at the first match. Every entry whose user equals the
                // current user is replaced by the same myAvatarGeo, and avatarCount stays 1.
                for (int i = 0; i < avatars.size(); i++) {
                    if (avatars.get(i).user.equals(myAvatarGeo.user)) {
                        myAvatarExist = true;
                        avatarCount = 1;
                        avatars.set(i, myAvatarGeo);
                        String text = "[convertAvatars] set my latest avatar -> " + user.getLatestPostId() + "" + user.profile.place + ", post -> " + user.profile.post;
                        Logger.logDebug(text);
                    }
                }

                // Appended only when no entry matched. The avatars list must support both set and
                // add.
                if (!myAvatarExist) {
                    avatarCount = 1;
                    avatars.add(myAvatarGeo);
                    String text = "[convertAvatars] add my latest avatar -> " + user.getLatestPostId() + "" + user.profile.place + ", post -> " + user.profile.post;
                    Logger.logDebug(text);
                }
            }
        }

        return avatars;
    }

    private void applyFilters(List<PointOfInterest> majorPois, List<PointOfInterest> minorPois, List<AvatarGeo> avatarGeos) {
        // An empty filter list means no filtering at all.
        if (filters.isEmpty()) return;

        // The location/avatar pair and the gift/bonus pair are handled separately. With
        // ["avatar"], both POI lists are cleared and avatars are kept. With ["location"], only
        // avatars are cleared. With both, nothing is cleared. Gift and bonus are ignored whenever
        // location or avatar is present.
        if (filters.contains("location") || filters.contains("avatar")) {
            if (!filters.contains("location")) {
                majorPois.clear();
                minorPois.clear();
            }
            if (!filters.contains("avatar"))
                avatarGeos.clear();
        } else {
            // Without "bonus", POIs whose pop-in type matches are removed from both lists through
            // their iterators. Removing through the iterator avoids a
            // ConcurrentModificationException.
            if (!filters.contains("bonus")) {
                Iterator<PointOfInterest> it = majorPois.iterator();
                while (it.hasNext())
                    if ("".equalsIgnoreCase(it.next().popIn.type))
                        it.remove();

                it = minorPois.iterator();
                while (it.hasNext())
                    if ("".equalsIgnoreCase(it.next().popIn.type))
                        it.remove();
            }

            // Same removal for "gift", against its own pop-in type. With ["gift"] only, bonus-type
            // entries are dropped and gift-type entries stay.
            if (!filters.contains("gift")) {
                Iterator<PointOfInterest> it = majorPois.iterator();
                while (it.hasNext())
                    if ("".equalsIgnoreCase(it.next().popIn.type))
                        it.remove();

                it = minorPois.iterator();
                while (it.hasNext())
                    if ("".equalsIgnoreCase(it.next().popIn.type))
                        it.remove();
            }

            // Both lists are joined so one loop covers them. The POI objects are shared, so
            // assigning post.id here updates the entries in majorPois and minorPois too.
            List<PointOfInterest> pois = Lists.newArrayList();
            pois.addAll(majorPois);
            pois.addAll(minorPois);

            // Give pop-ins without a post a placeholder post id
            for (int i = 0; i < pois.size(); i++) {
                PointOfInterest poi = pois.get(i);
                Logger.logDebug("[convertToPopInOrGift] " + i + ": postId -> " + poi.post.id + ", hasPopIn -> " + poi.hasPopIn());

                if (poi.hasPopIn()) {
                    // Only pop-ins with an empty or null post id receive a placeholder. Existing
                    // ids are left alone.
                    if (TextUtils.isEmpty(poi.post.id)) {
                        if ("".equalsIgnoreCase(poi.popIn.type))
                            poi.post.id = "simple_santa~";
                        else if ("".equalsIgnoreCase(poi.popIn.type))
                            poi.post.id = "simple_gift~";
                    }
                }
            }
        }
    }

    @Override
    public void onFiltered(Collection<PointOfInterest> pois) {
        super.onFiltered(pois);

        for (PointOfInterest poi : pois) {
            if ("framyers".equalsIgnoreCase(filter) || (filters.size() == 1 && "avatar".equalsIgnoreCase(filters.get(0)))) {
                Logger.logDebug("[onBeforeHandleMinorCluster] poi.isAvatar -> " + poi.isAvatar);
                poi.isAvatar = true;
            }
        }
    }
}
