/*
 * Map page that shows places matching a searched place name inside the visible map bounds. show
 * packs the place, camera position and zoom as fragment arguments. Automatic querying is off, so
 * tiles load when the map is first positioned and when the search view is tapped. That view
 * appears after any camera move and hides again on tap. A zoom listener refreshes both marker
 * layers whenever the whole-number zoom level changes.
 */
package com.talrato.moment.ui.search;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiClusterRenderer2;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;
import org.parceler.Parcels;

import java.util.Collection;

public class SearchMultipleMapPage extends PoiMapPage {
    private static final String TAG = SearchMultipleMapPage.class.getSimpleName();

    @BindView(R.id.search_view)
    View mSearchView;

    /**
     * The GeoInfo is wrapped with Parcels under "data"; position and zoom are stored under their
     * own keys.
     */
    public static void show(LayerFragment from, GeoInfo data, LatLng position, float zoom) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", Parcels.wrap(data));
        bundle.putParcelable("position", position);
        bundle.putFloat("zoom", zoom);

        from.startFragment(new SearchMultipleMapPage(), bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_multiple_map_page;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Automatic querying is off. Tiles are queried explicitly, from onMapPositioned and on
        // a search view tap.
        setAutoQuery(false);
    }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        setScreenName("Discover_SearchKeywordMap");

        // Hidden until the camera moves, when onCameraMove shows it.
        mSearchView.setVisibility(View.GONE);
        mSearchView.setOnClickListener(this::onSearchViewClick);
    }

    private void onSearchViewClick(View view) {
        // Queries the current area and hides the view until the next camera move.
        queryDefaultTiles();
        view.setVisibility(View.GONE);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Adds 16dp of padding on every side of the map.
        int padding = ViewUtils.dpToPixels(16.0f);
        googleMap.setPadding(padding, padding, padding, padding);
    }

    @Override public void onMapPositioned() {
        queryDefaultTiles();

        addCameraChangeListener(new BaseMapPage.OnCameraChangeListener() {
            // Whole-number zoom of the last refresh; it starts at 0.
            int lastZoom;

            @Override public void onPositionChanged(CameraPosition position, Point source, Point destination) { }

            @Override public void onZoomChanged(CameraPosition position, float zoom) {
                Logger.debug(TAG, "onCameraZoomChanged: " + zoom);
                int zoomInt = (int) zoom;
                // Refreshes only when the whole-number level changes. For example, zoom 12.3 gives
                // 12 and refreshes, 12.8 gives 12 again and does nothing, and 13.1 refreshes. Zoom
                // below 1 gives 0 and never refreshes on the first change.
                if (lastZoom != zoomInt) {
                    lastZoom = zoomInt;
                    getMajorLayer().refreshClusters(true);
                    getMinorLayer().refreshClusters(true);
                }
            }

            @Override public void onLevelChanged(int level) {
                Logger.debug(TAG, "onLevelChanged: " + level);
            }
        });
    }

    @Override public PoiClusterRenderer2 createMinorRenderer(GoogleMap mMap, PoiClusterManager manager, MarkerLayer layer) {
        return new PoiClusterRenderer2(getContext(), mMap, manager, layer) {
            @Override public boolean showsIcon(PointOfInterest item) {
                // Minor places show their icon only at zoom 11.5 or above; at 11.4 it is hidden.
                return map.getCameraPosition().zoom >= 11.5f;
            }
        };
    }

    @Override public void onCameraMove() {
        super.onCameraMove();

        mSearchView.setVisibility(View.VISIBLE);
    }

    @Override public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            @Override public void onPlacesLoaded(Collection<PointOfInterest> major, Collection<PointOfInterest> minor, Collection<PointOfInterest> filtered, boolean bootstrap) {
                super.onPlacesLoaded(major, minor, filtered, bootstrap);

                // The toast appears only when both major and minor are empty; the filtered
                // collection is not checked.
                if (major.isEmpty() && minor.isEmpty()) {
                    ToastUtils.showToast(getContext(), R.string.no_results_in_area);
                }
            }

            @Override public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
                // The query uses the searched place's name together with the visible bounds.
                DiscoverApi.searchNearby(geoInfo.place.name, bounds).then(new ResponseHandler<JSONObject>() {
                    @Override public void onResult(JSONObject object) {
                        // Entries under "i" become major places and entries under "s" become minor
                        // places.
                        callback.accept(new MapResult.MapResultBuilder()
                                .addMajor(parsePois(object, "i"))
                                .addMinor(parsePois(object, "s"))
                                .build());
                    }
                });
            }
        };
    }
}
