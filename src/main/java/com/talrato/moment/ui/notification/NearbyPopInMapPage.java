/*
 * Shows a map of the POP-In places for a set of campaigns, where each marker shows the user's
 * distance to the place and a level icon. openByCampaignId fetches geo info and keeps only entries
 * that have a POP-In. It fills the new page's list and id map, then starts the page centred on the
 * first entry of the response at zoom 14.5. When the map is ready, onMapReady computes each
 * place's distance from the current location into distanceTextById. The renderer reads that map
 * and geoInfoById to build marker views and cache keys. The map loader serves only the preloaded
 * list: it never queries by bounds, has no limits and never clusters.
 */
package com.talrato.moment.ui.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.marker.MarkerCreator;
import com.talrato.moment.map.marker.PoiClusterRenderer;
import com.talrato.moment.map.marker.PoiViewUpdater;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NearbyPopInMapPage extends OverlayMapPage {
    private static final String TAG = "a";

    /**
     * Filled by openByCampaignId before the page is started. Both the initial places and the
     * distance pass in onMapReady read it.
     */
    private final List<GeoInfo> popInList = Lists.newArrayList();
    /**
     * Keyed by place id. The renderer looks entries up by poi.getId() and uses the result
     * directly, so every marker's id is expected to be present here.
     */
    private final Map<String, GeoInfo> geoInfoById = Maps.newHashMap();
    /**
     * Formatted distance per place id, filled in onMapReady and shown by createMarkerView under
     * each marker.
     */
    private final Map<String, String> distanceTextById = Maps.newHashMap();

    /**
     * Needs a network connection and shows a loading dialog while the geo info request runs. It
     * either starts the page or, through failWith, shows the expired-POP-Ins dialog.
     */
    public static void openByCampaignId(final LayerFragment fragment, List<String> campaignIds) {
        Logger.debug(TAG, "openByCampaignId: " + campaignIds.size() + ":" + campaignIds);
        if (!NetworkUtils.checkNetwork(fragment.getContext())) return;
        LoadingDialog.show(fragment.getContext());
        CampaignApi.getCampaignGeoInfo(campaignIds).then(new ResponseHandler<List<GeoInfo>>() {
            @Override public void onResult(List<GeoInfo> geoInfoList) {
                List<GeoInfo> popInList = Stream.fromList(geoInfoList)
                        .filter(GeoInfo::hasPopIn).collect(Collectors.toList());
                // Dismissed before branching, so the dialog closes on both the empty path and the
                // start path.
                LoadingDialog.dismiss();
                if (popInList.isEmpty()) {
                    // An empty filtered list goes through failWith, so the user gets the same
                    // expired dialog as on a request error.
                    failWith(new ResponseException("No available POPIn's."));
                } else {
                    NearbyPopInMapPage page = new NearbyPopInMapPage();
                    // The page's places come from popInList, passed in here rather than loaded by
                    // the page itself.
                    page.setAutoQuery(false);
                    page.popInList.addAll(popInList);
                    page.geoInfoById.putAll(Stream.fromList(popInList).collect(Collectors.toMap(geoInfo -> geoInfo.place.id, geoInfo -> geoInfo)));

                    Bundle args = new Bundle();
                    // The camera centre is taken from the first entry of the unfiltered response,
                    // and the zoom is fixed at 14.5.
                    args.putParcelable("position", geoInfoList.get(0).getPosition());
                    args.putFloat("zoom", 14.5f);
                    fragment.startFragment(page, args);
                }
            }

            // The base handling runs first, then the expired dialog is shown. This covers request
            // errors as well as the no-POP-In case above.
            @Override public void failWith(ResponseException e) {
                super.failWith(e);

                fragment.showDialog(AppDialog.create2(fragment.getContext())
                        .setMessage(R.string.popins_expired)
                        .enableDefaultButtons());
            }
        });
    }

    @Override public void onFragmentCreated(View root, Bundle savedInstanceState) {
        super.onFragmentCreated(root, savedInstanceState);

        setScreenName("Pop-In_NearbyMap");
        getActionBar().setTitle(R.string.nearby_popin);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The blue dot is enabled only with location permission. A SecurityException, for example
        // from a permission revoked meanwhile, is only printed.
        try {
            if (LocationService.hasLocationPermission(getContext())) {
                googleMap.setMyLocationEnabled(true);  // show MyLocation blue dot
            }
        } catch (SecurityException x) {
            x.printStackTrace();
        }

        // SphericalUtil returns metres, so a place 1234.5 m away stores the text that
        // TextDecorator.formatDecimal gives for 1234.5.
        LatLng source = LocationService.getInstance(getContext()).getCurrentLatLng();
        Logger.debug(TAG, "> current: " + source);
        for (GeoInfo geoInfo : popInList) {
            double distance = SphericalUtil.computeDistanceBetween(source, geoInfo.getPosition());
            distanceTextById.put(geoInfo.place.id, TextDecorator.formatDecimal(distance));
            Logger.debug(TAG, " - " + geoInfo.place.id + ", " + geoInfo.place.name + ", position: " + geoInfo.getPosition() + ", distance: " + distance + " > " + distanceTextById.get(geoInfo.place.id));
        }
    }

    @Override public void onMapPositioned() {
        super.onMapPositioned();

        queryDefaultTiles();
    }

    @Override public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            // Converts every stored GeoInfo to a point of interest, sorted by weight. The second
            // collection of the pair is always empty.
            @Override protected Pair<Collection<PointOfInterest>, Collection<PointOfInterest>> getInitialPlaces() {
                List<PointOfInterest> pointOfInterests = Stream.fromList(popInList)
                        .map(PointOfInterest::from)
                        .sorted(PointOfInterest.WEIGHT_COMPARATOR)
                        .collect(Collectors.toList());
                return new Pair<Collection<PointOfInterest>, Collection<PointOfInterest>>(
                        pointOfInterests, Lists.newArrayList());
            }

            // Left empty, so panning or zooming never loads more places and the callback is never
            // invoked.
            @Override public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
            }

            // No cap on places, a cluster threshold of 0 and no cap on avatars: every preloaded
            // place is drawn as its own marker.
            @Override public int getPoiLimit() {
                return Integer.MAX_VALUE;
            }

            @Override public int getClusterThreshold() {
                return 0;
            }

            @Override public int getAvatarLimit() {
                return Integer.MAX_VALUE;
            }
        };
    }

    @Override public PoiClusterRenderer createMajorRenderer(GoogleMap googleMap, PoiClusterManager clusterManager) {
        return new PopInMarkerRenderer(this, googleMap, clusterManager);
    }

    @Override public void openPoi(PointOfInterest poi, List<PointOfInterest> selectedPoiList, ValueConsumer<PointOfInterest> initialized, Action afterAnimation, Action afterDismiss) {
        super.openPoi(poi, selectedPoiList, initialized, afterAnimation, afterDismiss);
    }

    @Override public void onAvatarWardrobe() {
        super.onAvatarWardrobe();

        AnalyticsHelper.logEventWithLabel("MeAvatar", "Click", "RewardsNotifMap");
    }

    @Override public int getLayoutResId() {
        return R.layout.nearby_popin_map_page;
    }

    static class PopInMarkerRenderer extends PoiClusterRenderer {
        private final NearbyPopInMapPage owner;

        PopInMarkerRenderer(NearbyPopInMapPage owner, GoogleMap googleMap, PoiClusterManager clusterManager) {
            super(owner.getContext(), googleMap, clusterManager);
            this.owner = owner;
        }

        /**
         * The POP-In itself is never shown on these markers; the level icon set in
         * postMarkerUpdate takes its place.
         */
        @Override public boolean shouldShowPopIn(PointOfInterest poi) {
            return false;
        }

        @Override public int getLayoutId() {
            return R.layout.map_popin_poi_view;
        }

        /**
         * The key pairs place id and POP-In level, for example "p1:3", so a level change yields a
         * new key and a fresh marker bitmap.
         */
        @Override public String getCacheKey(PointOfInterest poi) {
            GeoInfo geoInfo = owner.geoInfoById.get(poi.getId());
            return String.format(Locale.ENGLISH, "%s:%s", poi.place.id,
                    String.valueOf(geoInfo.popIn.getLevel()));
        }

        @Override public View createMarkerView(PointOfInterest poi, int layoutId) {
            View markerView = super.createMarkerView(poi, layoutId);

            // An empty id shows "--". Otherwise the text comes from the distances computed in
            // onMapReady.
            String distance = TextUtils.isEmpty(poi.getId()) ? "--" : owner.distanceTextById.get(poi.getId());
            TextView textView = (TextView) markerView.findViewById(R.id.textview_timestamp);
            textView.setVisibility(View.VISIBLE);
            textView.setText(distance);

            return markerView;
        }

        /**
         * Set level icon
         */
        @Override public void postMarkerUpdate(View markerView, PointOfInterest poi, Marker marker, boolean cacheHit) {
            // The re-anchoring below needs the marker, so a null marker is rejected up front.
            if (marker == null) throw new IllegalArgumentException("marker cannot be null.");

            BitmapCache.CacheEntry entry = getCacheEntry(poi);
            // This only runs when there is no cache entry or the entry has no bitmap. It decodes
            // the place's level icon into the thumbnail and queues the view to be redrawn onto the
            // marker.
            if ((entry == null ? null : entry.bitmap) == null) {
                GeoInfo geoInfo = owner.geoInfoById.get(poi.getId());
                Bitmap levelBitmap = BitmapFactory.decodeResource(getContext3().getResources(), geoInfo.popIn.getLevelIcon(getContext3()));

                ((ImageView)markerView.findViewById(R.id.imageview_thumbnail)).setImageBitmap(levelBitmap);

                // re-anchor the marker with the level icon's size
                MarkerCreator.getInstance(getContext3())
                        .queueViewMarker(this, markerView, entry == null ? null : entry.key, marker, cacheHit, this::anchorX, PopInMarkerRenderer::anchorForHeight);
            }
        }

        /**
         * The horizontal anchor comes from the base renderer's anchor pair for the bitmap.
         */
        private Float anchorX(Bitmap bitmap) {
            return getAnchor(bitmap)[0];
        }

        /**
         * The vertical anchor is derived from the bitmap's height by MapViewUtils.anchorForLevel.
         */
        private static Float anchorForHeight(Bitmap bitmap) {
            return MapViewUtils.anchorForLevel(bitmap.getHeight());
        }

        /**
         * Together with the zero cluster threshold, this keeps every place as a separate marker.
         */
        @Override protected boolean shouldRenderAsCluster(Cluster<PointOfInterest> cluster) {
            return false;
        }

        /**
         * Markers are always reset to fully opaque.
         */
        @Override public void resetMarkerAlpha(Marker poiMarker) {
            poiMarker.setAlpha(1.0f);
        }

        /**
         * Same provider as the base renderer, but it shows the POP-In loading layout while a
         * marker view is prepared.
         */
        @Override public PoiViewUpdater createIconFactory() {
            return new PoiViewProvider(this) {
                @Override public int getLoadingLayoutId() {
                    return R.layout.map_popin_poi_view_loading;
                }
            };
        }
    }
}
