/*
 * Loads the map points for the visible area and distributes them over three clustered layers. load
 * records the filter, notifies listeners, drops cached avatars and points outside the visible
 * bounds and calls the subclass query. Its callback ignores results whose filter is no longer
 * current, then applyResult reconciles them with the caches and mergeReceivedItems reshuffles the
 * major, minor and avatar lists. onPlacesLoaded chains three layer renders, each clustering on the
 * page handler and passing its clusters to the next step, demoting clusters past the limits into
 * minor. bindLayers must be called before load, getMarkers or release, since the layer references
 * start unset.
 */
package com.talrato.moment.map;

import android.content.Context;
import android.util.Pair;

import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.marker.PoiMarkerRenderer;
import com.talrato.moment.map.model.PointLevel;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.PoiTileUtils;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.Stopwatch;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.maps.android.clustering.Cluster;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class MapDataLoader {
    private static final String TAG = "";

    /**
     * Listeners are called in the order they were added. release empties this list.
     */
    private final List<Listener> listeners = Lists.newArrayList();
    private final Stopwatch resultTracker = new Stopwatch();

    /**
     * onStart fires when load begins, onMerge with the received lists before they are reshuffled,
     * and onEnd after the last layer has been clustered.
     */
    public interface Listener {
        void onStart();
        void onMerge(List<PointOfInterest> majorPois, List<PointOfInterest> minorPois, List<PointOfInterest> avatarPois);
        void onEnd();
    }

    /**
     * The constructor is private, so instances come only from the builder or EMPTY. All three
     * lists are mutable.
     */
    public static class MapResult {
        private MapResult() {
        }

        public final List<PointOfInterest> majorPois = Lists.newArrayList();
        public final List<PointOfInterest> minorPois = Lists.newArrayList();
        public final List<AvatarGeo> avatars = Lists.newArrayList();

        /**
         * Shared instance that the loader from create delivers on every query.
         */
        public static MapResult EMPTY = new MapResult();

        /**
         * build returns the same instance each time, so add calls made after build still change
         * the result that was already returned.
         */
        public static class MapResultBuilder {
            private MapResult result = new MapResult();

            public MapResult build() {
                return result;
            }

            public MapResultBuilder addAvatars(List<AvatarGeo> list) {
                result.avatars.addAll(list);
                return this;
            }

            public MapResultBuilder addMajor(List<PointOfInterest> items) {
                result.majorPois.addAll(items);
                return this;
            }

            public MapResultBuilder addMinor(List<PointOfInterest> items) {
                result.minorPois.addAll(items);
                return this;
            }

            public MapResultBuilder addFromJson(JSONObject json) {
                // Calls PoiTileUtils.parsePois on the same json twice, appending the first list to
                // major and the second to minor.
                return addMajor(PoiTileUtils.parsePois(json, "")).
                        addMinor(PoiTileUtils.parsePois(json, ""));
            }
        }
    }

    /**
     * A non-null pair makes load skip bounds pruning and the query, and go straight to
     * onPlacesLoaded with first as major, second as minor and no avatars.
     */
    protected Pair<Collection<PointOfInterest>, Collection<PointOfInterest>> getInitialPlaces() {
        return null;
    }

    /**
     * An inner class, so it can be created inside load. filter keeps the filter that was active
     * when the query was issued, for the staleness check in the callback.
     */
    public abstract class ResultCallback<T> implements ValueConsumer<T> {
        public final PointLevel filter;

        public ResultCallback(PointLevel filter) {
            this.filter = filter;
        }
    }

    /**
     * Hook that receives the minor list after the point clusters are trimmed and before the
     * overlay layer renders it.
     */
    public void onFiltered(Collection<PointOfInterest> minorPois) { }

    public List<PointOfInterest> parsePois(JSONObject json, String type) {
        return PoiTileUtils.parsePois(json, type);
    }

    public List<AvatarGeo> parseAvatars(JSONObject json) {
        // Variant A never gets avatars. A null json or one without the array key also gives an
        // empty list.
        if (VariantSwitch.isVariantA()) return Lists.newArrayList();
        if (json == null || !json.has(""))
            return Lists.newArrayList();

        return JsonHelper.mapJsonArray(json.optJSONArray(""), AvatarGeo::deflate);
    }

    public abstract void query(LatLngBounds bounds, ResultCallback<MapResult> callBack);

    public static MapDataLoader create(BaseMapPage page) {
        page.setAutoQuery(false);
        return new MapDataLoader(page) {
            @Override
            public void query(LatLngBounds bounds, ResultCallback<MapResult> callBack) {
                // The empty result is delivered at once, so a load renders empty layers and then
                // ends.
                callBack.accept(MapResult.EMPTY);
            }
        };
    }

    /**
     * The page, map and layers are held weakly so the loader does not keep them alive, and each
     * use checks get for null.
     */
    private final WeakReference<BaseMapPage> page;
    private WeakReference<GoogleMap> googleMap;
    private WeakReference<PoiClusterManager> avatarLayer;
    private WeakReference<PoiClusterManager> poiLayer;
    private WeakReference<PoiClusterManager> overlayLayer;
    /**
     * avatarGeos is keyed by user id and poisById by point id. Both persist across loads so
     * weights and newer data survive, but load prunes them to the visible bounds and clearCaches
     * empties them.
     */
    private Map<String, AvatarGeo> avatarGeos = Maps.newHashMap();
    private Map<String, PointOfInterest> poisById = Maps.newHashMap();
    /**
     * Set by each load. Callbacks created with a different filter drop their results.
     */
    private PointLevel currentFilter;

    public int getAvatarLimit() {
        // Used in handlePoiClusters: with 2 avatar clusters kept, the point limit is min(6 - 2, 6)
        // = 4.
        return 6;
    }

    public int getPoiLimit() {
        return 6;
    }

    public int getClusterThreshold() {
        // Avatar clusters with an index below this (0 to 4) are kept. Higher ones are demoted to
        // minor.
        return 5;
    }

    public MapDataLoader(BaseMapPage page) {
        this.page = new WeakReference<>(page);
    }

    public Context getContext() {
        BaseMapPage baseMapPage = page.get();
        if (baseMapPage != null)
            return baseMapPage.getContext();
        return null;
    }

    public void bindLayers(GoogleMap map,
                           PoiClusterManager avatarLayer, PoiClusterManager poiLayer,
                           PoiClusterManager overlayLayer) {
        this.googleMap = new WeakReference<>(map);
        this.avatarLayer = new WeakReference<>(avatarLayer);
        this.poiLayer =  new WeakReference<>(poiLayer);
        this.overlayLayer = new WeakReference<>(overlayLayer);
    }

    /**
     * Needs bindLayers to have been called, or googleMap and the layer references are null. Each
     * live layer is emptied and its renderer cache cleared, and the cast requires every layer to
     * use PoiMarkerRenderer.
     */
    public void release() {
        page.clear();
        googleMap.clear();
        listeners.clear();
        final PoiClusterManager avatars = avatarLayer.get();
        if (avatars != null) {
            avatars.clearPois();
            ((PoiMarkerRenderer)avatars.getRenderer()).clearCache();
        }
        final PoiClusterManager pois = poiLayer.get();
        if (pois != null) {
            pois.clearPois();
            ((PoiMarkerRenderer)pois.getRenderer()).clearCache();
        }
        final PoiClusterManager overlay = overlayLayer.get();
        if (overlay != null) {
            overlay.clearPois();
            ((PoiMarkerRenderer)overlay.getRenderer()).clearCache();
        }
        avatarLayer.clear();
        poiLayer.clear();
        overlayLayer.clear();
    }

    /**
     * Returns only avatarLayer's cluster and item markers, or an empty list once that layer is
     * gone.
     */
    public List<com.google.android.gms.maps.model.Marker> getMarkers() {
        List<com.google.android.gms.maps.model.Marker> list = Lists.newArrayList();
        PoiClusterManager clusterManager = avatarLayer.get();
        if (clusterManager != null) {
            com.google.maps.android.MarkerManager.Collection clusterMarkers = clusterManager.getClusterMarkerCollection();
            if (clusterMarkers != null)
                list.addAll(clusterMarkers.getMarkers());
            com.google.maps.android.MarkerManager.Collection itemMarkers = clusterManager.getMarkerCollection();
            if (itemMarkers != null)
                list.addAll(itemMarkers.getMarkers());
        }
        return list;
    }

    public void clearCaches() {
        avatarGeos.clear();
        poisById.clear();
    }

    public final void load(PointLevel filter, boolean replace) {
        this.currentFilter = filter;

        // Steps: set the filter, start timing, notify onStart, then take either the initial places
        // or a bounds query.
        resultTracker.start();

        notifyStart();

        final Pair<Collection<PointOfInterest>, Collection<PointOfInterest>> initial = getInitialPlaces();
        if (initial != null) {
            onPlacesLoaded(initial.first, initial.second, Lists.newArrayList(), replace);
        }
        else {
            final BaseMapPage page = this.page.get();
            // When the page is gone or detached, no query is made for this load.
            if (page == null || !page.isAdded()) return;

            final LatLngBounds bounds = page.getVisibleBounds();
            // Cached entries outside the current view are removed, so a point that scrolled off
            // and back is treated as new rather than reconciled.
            for (Iterator<Map.Entry<String, AvatarGeo>> it = avatarGeos.entrySet().iterator(); it.hasNext(); ) {
                if (!bounds.contains(it.next().getValue().place.position)) {
                    it.remove();
                }
            }

            for (Iterator<Map.Entry<String, PointOfInterest>> it = poisById.entrySet().iterator(); it.hasNext(); ) {
                if (!bounds.contains(it.next().getValue().place.position)) {
                    it.remove();
                }
            }

            query(bounds, new ResultCallback<MapResult>(filter) {
                @Override
                public void accept(MapResult result) {
                    // A result for an older filter is ignored, because a newer load has already
                    // replaced currentFilter.
                    if (!filter.equals(currentFilter)) return;

                    // While the preview is shown and point selection is off, the current user's
                    // own avatars are removed from the result before it is applied.
                    if (page.isPreviewVisible() && !page.isPoiSelectionEnabled()) {
                        // remove self-posts
                        for (Iterator<AvatarGeo> it = result.avatars.iterator(); it.hasNext(); ) {
                            final AvatarGeo geo = it.next();
                            if (geo.user.isMe()) {
                                it.remove();
                                Logger.logDebug("[onQueryTiles] iterator.remove()");
                            }
                        }
                    }
                    applyResult(result, replace);
                }
            });
        }
    }

    private void applyResult(MapResult result, boolean replace) {
        final List<PointOfInterest> major =  result.majorPois;
        final List<PointOfInterest> minor = result.minorPois;
        final List<AvatarGeo> avatars = result.avatars;

        if (!major.isEmpty()) {
            // Only the last major item is checked. If its post id passes isSantaTag, its place
            // weight is set to 10,000.
            final PointOfInterest santa = major.get(major.size() - 1);
            if (FeedUtils.isSantaTag(santa.post.id)) {
                santa.place.weight = 10_000.0f;
            }
        }

        // For each avatar whose user is cached, the cached weight is carried over and whichever
        // side isNewerThan reports newer is copied onto the other, so the cache entry and the
        // result end up matching.
        for (int i = 0; i < avatars.size(); i++) {
            final AvatarGeo geo = avatars.get(i);
            AvatarGeo stored = avatarGeos.get(geo.user.id);
            if (stored != null) {
                geo.setWeight(stored.getWeight());
                final PointOfInterest newPoi = geo.toPointOfInterest(),
                                    stored1   = stored.toPointOfInterest();
                if (newPoi.isNewerThan(stored1)) {
                    stored.copyFrom(geo);
                } else {
                    geo.copyFrom(stored);
                }
            }
        }


        // The same reconciliation by point id for major items. Minor items are not reconciled.
        for (int i = 0; i < major.size(); i++) {
            final PointOfInterest poi = major.get(i);
            PointOfInterest stored = poisById.get(poi.getId());
            if (stored != null) {
                poi.setWeight(stored.getWeight());
                if (poi.isNewerThan(stored)) {
                    stored.copyFrom(poi);
                } else {
                    poi.copyFrom(stored);
                }
            }
        }

        mergeReceivedItems(major, minor, avatars, replace);
    }

    private void mergeReceivedItems(List<PointOfInterest> major, List<PointOfInterest> minor, List<AvatarGeo> avatars, boolean replace) {
        final List<PointOfInterest> avatarPlaces = Lists.newArrayList();
        for (AvatarGeo a : avatars) {
            avatarPlaces.add(a.toPointOfInterest());
        }

        Logger.debug(TAG, "[mergeReceivedItems] mergeReceivedItems { major: " + major.size() + ", minor: " + minor.size() + ", avatar: " + avatars.size() + " }");

        // Listeners get the same major and minor list objects that the next steps change in place.
        // A listener that keeps them will see the later changes.
        for (Listener l : listeners) {
            l.onMerge(major, minor, avatarPlaces);
        }

        // Order matters: moving matches to minor happens before the id dedupe, and the unposted
        // move comes after it, so the moved items cannot duplicate an id left in minor.
        mergeByPlace(avatarPlaces, major, minor);

        removeIdsPresentIn(major, minor);

        // move unposted major to minor
        moveUnpostedItems(major, minor);

        // Copies are passed on, so the layer steps modify these copies rather than the MapResult
        // lists.
        onPlacesLoaded(Lists.newArrayList(major), Lists.newArrayList(minor), Lists.newArrayList(avatarPlaces), replace);
    }

    private void mergeByPlace(List<PointOfInterest> avatarPlaces, List<PointOfInterest> major, List<PointOfInterest> minor) {
        // pois to be moved to minor
        final List<PointOfInterest> merged = Lists.newArrayList();
        for (PointOfInterest m : avatarPlaces) {
            for (PointOfInterest majorPoi : major) {
                // 24hr pois stay in major
                if (m.place.equals(majorPoi.place) && !majorPoi.isIn24Hr()) {
                    merged.add(majorPoi);
                }
            }
        }

        // remove them from major
        major.removeAll(merged);

        // merge on the same location:
        // from those to be moved into minor, find duplicates in minor
        // if none, move to minor
        final List<PointOfInterest> targetsToMove = Lists.newArrayList();
        for (PointOfInterest mergedPoi : merged) {
            PointOfInterest target = null;
            // The loop does not break, so when several minor points share the place the last one
            // becomes the target.
            for (final PointOfInterest minorPoi : minor) {
                if (minorPoi.place.equals(mergedPoi.place)) {
                    target = minorPoi;
                }
            }
            if (target != null) {
                // A matching minor point only takes the merged point's data when the merged point
                // is newer. Otherwise the merged point is simply dropped.
                if (mergedPoi.isNewerThan(target)) {
                    target.copyFrom(mergedPoi);
                }
            } else {
                targetsToMove.add(mergedPoi);
            }
        }

        minor.addAll(targetsToMove);
    }

    private void removeIdsPresentIn(List<PointOfInterest> major, List<PointOfInterest> minor) {
        // Example: major ids {a, b} and minor ids {b, c} leave minor holding only c.
        final List<String> majorIds = Stream.fromList(major).map(PointOfInterest::getId).collect(Collectors.toList());
        // drop minor pois whose id is already in major
        for (Iterator<PointOfInterest> it = minor.iterator(); it.hasNext();) {
            if (majorIds.contains(it.next().getId())) {
                it.remove();
            }
        }
    }

    private void moveUnpostedItems(List<PointOfInterest> major, List<PointOfInterest> minor) {
        for (Iterator<PointOfInterest> it = major.iterator(); it.hasNext();) {
            final PointOfInterest poi = it.next();
            if (poi.hasPost()) continue;

            it.remove();
            // Major items without a post are appended to minor. The earlier id dedupe already
            // removed any minor item with the same id.
            minor.add(poi);
        }
    }

    public void onPlacesLoaded(Collection<PointOfInterest> major, Collection<PointOfInterest> minor, Collection<PointOfInterest> avatarPlaces, boolean replace) {
        // The timer is restarted here as well, so a load through initial places and one through a
        // query both time from this point.
        resultTracker.start();

        final List<PointOfInterest> plist = Lists.newArrayList(avatarPlaces);
        {
            // The current user's avatars are counted only for the debug log.
            final List<PointOfInterest> meAvatars = Lists.newArrayList();
            for (PointOfInterest poi : plist) {
                if (poi.user.isMe()) {
                    meAvatars.add(poi);
                }
            }

            Logger.logDebug("[onQueryTiles]" + "[handleLoadedPlaces] meAvatars -> " + meAvatars.size());
        }

        // First step: the avatar places go on the layer held in poiLayer and always replace its
        // content. The caller's replace flag is used only in the second step.
        showLayer(poiLayer.get(), avatarPlaces, true,
                avatarClusters -> handleAvatarClusters(minor, major, replace,
                        avatarPlaces, avatarClusters));
    }

    private void handleAvatarClusters(Collection<PointOfInterest> minor, Collection<PointOfInterest> major,
                                      boolean replace, Collection<PointOfInterest> avatarPlaces, Set<? extends Cluster<PointOfInterest>> avatarClusters) {
        Logger.logDebug("[handleLoadedPlaces] avatarClusters.size() -> " + avatarClusters.size());

        // filter out large avatar clusters and convert to minor
        for (Iterator<? extends Cluster<PointOfInterest>> it = avatarClusters.iterator(); it.hasNext();) {
            final Cluster<PointOfInterest> cluster = it.next();
            // The cluster is cast to the app's Cluster type for its index. In a kept cluster the
            // first item after sorting is the head, and it is cached once per user id with the
            // weights of all items, its own included, added to the geo's weight.
            if (((com.talrato.moment.map.cluster.Cluster) cluster).getIndex() < getClusterThreshold()) {
                final List<PointOfInterest> items = PointOfInterest.sort(cluster.getItems());
                final PointOfInterest head = items.get(0);
                final String id = head.user.id;

                if (!avatarGeos.containsKey(id)) {
                    final AvatarGeo geo = head.toAvatarGeo();
                    avatarGeos.put(id, geo);
                    Stream.fromList(items).forEach(i -> addAvatarWeight(geo, i));
                    head.place.weight = geo.getWeight();
                }
            } else {
                Logger.logDebug("[handleLoadedPlaces] cluster.getItems() -> " + cluster.getItems().size());
                // Demoted clusters add their items to minor and are removed from the set, so the
                // set passed on counts only kept clusters.
                minor.addAll(cluster.getItems());
                it.remove();
            }
        }

        // Second step: the major points go on the layer held in avatarLayer, using the caller's
        // replace flag.
        showLayer(avatarLayer.get(), major, replace,
                poiClusters -> handlePoiClusters(avatarClusters, minor, major,
                        avatarPlaces, poiClusters));
    }

    private static void addAvatarWeight(AvatarGeo geo, PointOfInterest i) {
        geo.setWeight(geo.getWeight() + i.getWeight());
    }

    private void handlePoiClusters(Set<? extends Cluster<PointOfInterest>> avatarClusters, Collection<PointOfInterest> minor,
                                   Collection<PointOfInterest> major,
                                   Collection<PointOfInterest> avatarPlaces, Set<? extends Cluster<PointOfInterest>> clusters1) {
        final int overallLimit = Math.min(getAvatarLimit() - avatarClusters.size(), getPoiLimit());
        // Clusters are trimmed only when there are more point clusters than the limit allows.
        // Otherwise all of them stay and nothing is cached.
        if (clusters1.size() > overallLimit) {
            for (Iterator<? extends Cluster<PointOfInterest>> itCluster = clusters1.iterator(); itCluster.hasNext();) {
                final Cluster<PointOfInterest> cluster = itCluster.next();
                if (((com.talrato.moment.map.cluster.Cluster) cluster).getIndex() < overallLimit) {
                    final List<PointOfInterest> unpostedPoiInCluster = PointOfInterest.sort(cluster.getItems());
                    final PointOfInterest largest = unpostedPoiInCluster.get(0);
                    final String id = largest.getId();

                    // The first item after sorting is cached once by id, with every item's weight,
                    // its own included, added to its weight.
                    if (!poisById.containsKey(id)) {
                        poisById.put(id, largest);
                        Stream.fromList(unpostedPoiInCluster).forEach(i -> addPoiWeight(largest, i));
                    }
                }
                else {
                    // minor becomes the cluster's items plus the other pois at different places
                    final List<PointOfInterest> otherPois = Lists.newArrayList(minor);
                    final List<PointOfInterest> leafPois = Lists.newArrayList(cluster.getItems());

                    minor.clear();
                    minor.addAll(leafPois);

                    for (PointOfInterest poi : otherPois) {
                        boolean found = false;
                        for (PointOfInterest leafPoi : leafPois) {
                            if (leafPoi.place.equals(poi.place)) {
                                found = true;
                            }
                        }
                        if (!found) {
                            minor.add(poi);
                        }
                    }

                    // The minor collection is changed in place, so onFiltered, the overlay layer
                    // and finishLoad all see the rebuilt list.
                    itCluster.remove();
                }
            }
        }

        onFiltered(minor);

        // Third step: minor always replaces the overlay layer's content, and the load finishes
        // once it is clustered.
        showLayer(overlayLayer.get(), minor, true, unPostedCluster -> finishLoad(major, minor, avatarPlaces, unPostedCluster));
    }

    private static void addPoiWeight(PointOfInterest largest, PointOfInterest i) {
        largest.setWeight(largest.getWeight() + i.getWeight());
    }

    private void finishLoad(Collection<PointOfInterest> nowPois, Collection<PointOfInterest> unposted, Collection<PointOfInterest> avatarPlaces,
                            Set<? extends Cluster<PointOfInterest>> unPostedCluster) {
        // Only onEnd is fired. The collections passed in are not read.
        notifyEnd();
    }

    private void showLayer(PoiClusterManager poiLayer, Collection<PointOfInterest> pois, boolean replace, ValueConsumer<Set<? extends Cluster<PointOfInterest>>> onEnd) {
        final BaseMapPage page = this.page.get();
        // When the page is gone the chain stops here, so the later steps and onEnd do not run for
        // this load.
        if (page == null) return;

        // Replace clears the layer and adds everything. Otherwise only the difference computed by
        // diffLayer is applied.
        if (replace) {
            poiLayer.clearPois();
            poiLayer.addPois(pois);
        }
        else {
            final Partition<PointOfInterest> diff = diffLayer(poiLayer, pois);
            poiLayer.removePois(diff.second);
            poiLayer.addPois(diff.first);
        }
        // Clustering is posted to the page handler, and onEnd receives the resulting clusters
        // there.
        page.postToHandler(() -> renderLayer(poiLayer, onEnd));
    }

    private static void renderLayer(PoiClusterManager poiLayer, ValueConsumer<Set<? extends Cluster<PointOfInterest>>> onEnd) {
        poiLayer.loadClusters(onEnd);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void notifyStart() {
        for (Listener l : listeners) {
            l.onStart();
        }
    }

    private void notifyEnd() {
        for (Listener l : listeners) {
            l.onEnd();
        }
    }

    /**
     * first holds the items to add and second the items to remove, as built by diffLayer.
     */
    static class Partition<T> {
        final Collection<T> first;
        final Collection<T> second;
        Partition(Collection<T> first, Collection<T> second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Uses equals: with layer items {A, B} and new items {B, C}, C is to be added and A removed,
     * while B stays as the object already in the layer.
     */
    private Partition<PointOfInterest> diffLayer(PoiClusterManager poiLayer, Collection<PointOfInterest> pois) {
        final Collection<PointOfInterest> oldItems = Lists.newArrayList(poiLayer.getAlgorithm().getItems());
        final List<PointOfInterest> old1 = Lists.newArrayList(oldItems);
        final List<PointOfInterest> rhs = Lists.newArrayList(pois);
        // items to remove
        old1.removeAll(pois);
        // items to add
        rhs.removeAll(oldItems);
        return new Partition<>(rhs, old1);
    }
}
