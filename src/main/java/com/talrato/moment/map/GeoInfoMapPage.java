/*
 * Opens a map page focused on one geo place. openGeoPage fetches a GeoInfo by id while a loading
 * dialog is shown, then on the UI thread hands it to openInfoPage, which packs the info, its
 * position and a fixed zoom into arguments and starts a new GeoInfoMapPage. onCreate unwraps the
 * info, and the overlay base class reads the position and zoom to place the camera. When the map
 * is ready the page puts the focus marker on the position and shows the info. Its loader comes
 * from MapDataLoader.create, so queries return an empty result.
 */
package com.talrato.moment.map;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.parceler.Parcels;

import java.util.List;

public class GeoInfoMapPage extends OverlayMapPage {
    GeoInfo geoInfo;

    public static void openGeoPage(LayerFragment layerFragment, String geoId) {
        // The dialog is dismissed in onResult before the switch to the UI thread.
        LoadingDialog.show(layerFragment.getContext());
        Geo.fetchGeoInfo(geoId)
                .then(new ResponseHandler<GeoInfo>() {
                    @Override
                    public void onResult(GeoInfo geoInfo) {
                        LoadingDialog.dismiss();
                        // Starting the fragment goes through runOnUiThread, so it happens on the
                        // UI thread whichever thread delivers the result.
                        layerFragment.runOnUiThread(() -> showInfoPage(layerFragment, geoInfo));
                    }

                    private void showInfoPage(LayerFragment layerFragment, GeoInfo geoInfo) {
                        openInfoPage(layerFragment, geoInfo);
                    }
                });
    }

    public static void openInfoPage(LayerFragment layerFragment, GeoInfo geoInfo) {
        final Bundle bundle = new Bundle();
        // "data" is read back in onCreate. OverlayMapPage.onMapReady reads "position" and "zoom",
        // and with no "bounds" key it focuses on this position at zoom 14.5.
        bundle.putParcelable("data", Parcels.wrap(geoInfo));
        bundle.putParcelable("position", geoInfo.getPosition());
        bundle.putFloat("zoom", 14.5f);
        layerFragment.startFragment(new GeoInfoMapPage(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page expects arguments built by openInfoPage, because onFragmentCreated and
        // onMapReady both dereference geoInfo.
        geoInfo = Parcels.unwrap(getArguments().getParcelable("data"));
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        getActionBar().setTitle(geoInfo.place.name);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // super.onMapReady runs first so the overlay base positions the camera before the focus
        // marker and info are shown.
        getCustomMarkers().focusMarker.showFocus(geoInfo.getPosition());

        showGeoInfo(geoInfo);
    }

    @Override
    public void clearGeoInfo() {

    }

    @Override
    public MapDataLoader createMapProvider() {
        // create also turns off the page's auto query.
        return MapDataLoader.create(this);
    }

    @Override
    protected void selectPoiCluster(LatLng poi, List<PointOfInterest> list) {
        // Any cluster selection shows this page's own info rather than the items in the selected
        // cluster.
        showGeoInfo(geoInfo);
    }
}
