/*
 * Shows a map page centred on one GeoInfo location, passing its position, bounds and a fixed zoom
 * to PoiMapPage through fragment arguments. When the map is ready, a focus marker is placed on
 * that location. Map content comes from the MapDataLoader built in createMapProvider, whose query
 * turns each bounds request into point and avatar results through network calls. Presenter actions
 * go through onAction, which handles the "poi_user" action itself and passes the rest to the
 * parent page.
 */
package com.talrato.moment.ui.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

// [Discover | Search result]: search map by administrator locations
public class SearchAdminMapPage extends PoiMapPage {

    /**
     * Requires locAdmin.detail to be non-null, because its bounds are read while the arguments are
     * built; the zoom is always 14.5.
     */
    public static void open(LayerFragment parent, GeoInfo locAdmin) {
        Bundle args = new Bundle();
        args.putParcelable("data", Parcels.wrap(locAdmin));
        args.putParcelable("position", locAdmin.getPosition());
        args.putFloat("zoom", 14.5F);

        args.putParcelable("bounds", locAdmin.detail.bounds);

        parent.startFragment(new SearchAdminMapPage(), args);
    }

    @Override
    public void onFragmentCreated(View view, Bundle state) {
        super.onFragmentCreated(view, state);

        setScreenName("Discover_SearchAdminMap");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // geoInfo is drawn as the focus marker only after super.onMapReady has set up the map.
        getCustomMarkers().focusMarker.showFocus(geoInfo.getPosition());
    }

    @Override
    public void clearGeoInfo() {
        // intentionally empty
    }

    @Override
    public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            @Override
            public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
                // The variant flag picks the type argument: "ap" under variant B and "p"
                // otherwise. Points come from the "poi" object and avatars from "avt"."i", and the
                // response is passed straight to the callback.
                Geo.requestGeoByBounds(getContext(), bounds, VariantSwitch.isVariantB() ? "ap" : "p").then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        MapResult.MapResultBuilder result = new MapResult.MapResultBuilder().addFromJson(json.optJSONObject("poi"));

                        JSONObject avtJson = json.optJSONObject("avt");
                        if (avtJson != null) {
                            result.addAvatars(JsonHelper.mapJsonArray(avtJson.optJSONArray("i"), AvatarGeo::deflate));
                        }

                        callback.accept(result.build());
                    }
                });

                // A second result is built from two sources and joined by a Countdown created with
                // 2. The queryBounds response always counts down once, and the second count comes
                // either right away under variant A or from the requestBoundsInfo response. The
                // Countdown callback then passes the builder to deliverResult.
                MapDataLoader.MapResult.MapResultBuilder builder = new MapResult.MapResultBuilder();
                Countdown countdown = new Countdown(2).setCallback(() -> deliverResult(callback, builder));
                Geo.queryBounds(bounds).then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        builder.addFromJson(json);
                        countdown.countDown();
                    }
                });
                if (VariantSwitch.isVariantA()) {
                    countdown.countDown();
                } else {
                    Geo.requestBoundsInfo(getContext(), bounds).then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json) {
                            // A missing "i" key becomes an empty array, so addAvatars still runs
                            // and the countdown still reaches zero.
                            JSONArray array = json.has("i") ? json.optJSONArray("i") : new JSONArray();
                            builder.addAvatars(JsonHelper.mapJsonArray(array, AvatarGeo::deflate));
                            countdown.countDown();
                        }
                    });
                }
            }
            private void deliverResult(ResultCallback<MapResult> callback, MapResult.MapResultBuilder builder) {
                callback.accept(builder.build());
            }

            // Limits handed to MapDataLoader for this page: 9 avatars, 6 points, and a cluster
            // threshold of 6.
            @Override
            public int getAvatarLimit() {
                return 9;
            }

            @Override
            public int getPoiLimit() {
                return 6;
            }

            @Override
            public int getClusterThreshold() {
                return 6;
            }
        };
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle extra) {
        Logger.logDebug("onClosePresenter [" + this + "] " + action);

        switch (action) {
            case "poi_user":
                // Expects the presenter's arguments to hold a "view_rect" Rect. The presenter
                // closes toward the rect's centre, so a rect from (100,200) to (300,400) closes
                // toward (200,300).
                Rect anchor = (Rect) presenter.getArguments().getParcelable("view_rect");
                hideMapMask();
                presenter.dismissToPoint(this, anchor.centerX(), anchor.centerY());
                break;
            default:
                super.onAction(presenter, action, extra);
        }
    }

}
