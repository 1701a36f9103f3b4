/*
 * Shows a map of locations tied to one user, opened through static factories that pack the user,
 * camera target, zoom and an optional GeoInfo into fragment arguments. onCreate unpacks these.
 * When a GeoInfo is present, automatic querying is turned off, onMapReady focuses and opens that
 * GeoInfo, and clearGeoInfo is suppressed so it stays shown. Map data for the visible bounds comes
 * from the co-located users call for the stored user's id. Closing nested pages broadcasts the
 * camera state instead of closing directly.
 */
package com.talrato.moment.ui.profile.following;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiClusterRenderer2;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;

public class FollowingLocationsMapPage extends OverlayMapPage {

    private static final String TAG = "b";

    public static void openMap(LayerFragment fragment, User user, LatLng position) {
        // With no GeoInfo the zoom becomes 8 and no "data" argument is stored, so the page opens
        // in plain browsing mode.
        openMapAt(fragment, user, position, null);
    }

    public static void openMapAt(LayerFragment fragment, User user, LatLng target, GeoInfo geoInfo) {
        Bundle arg = new Bundle();
        arg.putParcelable("user", org.parceler.Parcels.wrap(user));
        arg.putParcelable("position", target);
        // For example, openMap passes null and gets zoom 8, while a non-null GeoInfo gets the
        // closer zoom of 14.5.
        arg.putFloat("zoom", geoInfo != null ? 14.5f : 8);
        if (geoInfo != null) {
            // Whether the "data" key is present is what onCreate later uses to switch into
            // single-GeoInfo mode.
            arg.putParcelable("data", org.parceler.Parcels.wrap(geoInfo));
        }
        fragment.startFragment(new FollowingLocationsMapPage(), arg);
    }

    public static void openGeoInfoMap(LayerFragment fragment, User user, GeoInfo geoInfo) {
        Bundle arg = new Bundle();
        arg.putParcelable("user", org.parceler.Parcels.wrap(user));
        // geoInfo must be non-null here, since its position and name become the camera target and
        // the action bar title.
        arg.putParcelable("position", geoInfo.getPosition());
        arg.putFloat("zoom", 14.5f);
        arg.putString("title", geoInfo.getName());
        arg.putParcelable("data", org.parceler.Parcels.wrap(geoInfo));
        fragment.startFragment(new FollowingLocationsMapPage(), arg);
    }

    private User user;
    private GeoInfo geoInfo;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = org.parceler.Parcels.unwrap(getArguments().getParcelable("user"));
        if (getArguments().containsKey("data")) {
	        geoInfo = org.parceler.Parcels.unwrap(getArguments().getParcelable("data"));
            // Automatic querying is switched off whenever a specific GeoInfo was passed in.
            setAutoQuery(false);
        }
    }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_FollowingLocationsMap");
        invalidateCaches();
        String title = getArguments().getString("title");
        // openMap and openMapAt store no title, so they fall back to the following_locations
        // string.
        getActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.following_locations) : title);
    }

    @Override public void clearGeoInfo() {
        // In single-GeoInfo mode the call is ignored, so the GeoInfo passed in stays open.
        if (geoInfo == null) {
            super.clearGeoInfo();
        }
    }

    @Override public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        if (geoInfo != null) {
            // Runs after super.onMapReady so that the map and its custom markers are set up before
            // the focus marker is placed.
            getCustomMarkers().focusMarker.showFocus(geoInfo.getPosition());
            openGeoInfo(geoInfo, false);
        }
    }

    @Override public void closeNestedPages() {
        // The current camera target and zoom travel with the "close_nested_pages" broadcast, read
        // at the moment of closing.
        CameraPosition position = getMap().getCameraPosition();
        sendLocalBroadcast(new Intent("close_nested_pages")
                .putExtra("position", position.target)
                .putExtra("zoom", position.zoom)
        );
    }

    @Override public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            @Override public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
                // Uses the page's user id, not anything from the loader. The JSON response is
                // built into a MapResult and handed to the callback.
                UserApi.getCoLocatedUsers(FollowingLocationsMapPage.this.user.id, bounds).then(new ResponseHandler<JSONObject>() {
                    @Override public void onResult(JSONObject data) {
                        callback.accept(new MapResult.MapResultBuilder().addFromJson(data).build());
                    }
                });
            }
        };
    }

    @Override public PoiClusterRenderer2 createMinorRenderer(GoogleMap map, PoiClusterManager clusterManager, MarkerLayer markerLayer) {
        return new PoiClusterRenderer2(getContext(), map, clusterManager, markerLayer) {
            @Override public boolean showsIcon(PointOfInterest poi) {
                // The poi argument is ignored and only the camera zoom counts: the default zoom of
                // 8 from openMap hides icons, while 14.5 shows them.
                return getMap().getCameraPosition().zoom >= 11.5f;
            }
        };
    }
}
