/*
 * Opens a map page focused on one place, or on a list of places when the arguments carry one, and
 * titles the action bar with the place name. show packs the arguments and hands the fragment to
 * the owning layer. onCreate unpacks them before onFragmentCreated and onMapReady read the fields.
 */
package com.talrato.moment.ui.geoinfo;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

import org.parceler.Parcels;

public class GeoInfoMapFragment extends OverlayMapPage {
    private static final String TAG = "a";

    private GeoInfo geoInfo;
    private List<GeoInfo> geoInfoList;

    /**
     * Wraps the place with Parceler under "data" and also passes its position and a fixed zoom of
     * 14.5 under "position" and "zoom"; no "geoinfo_list" entry is added here.
     */
    public static void show(LayerFragment owner, GeoInfo info) {
        Logger.debug(TAG, "show: " + info);
        GeoInfoMapFragment frag = new GeoInfoMapFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", Parcels.wrap(info));
        args.putParcelable("position", info.getPosition());
        args.putFloat("zoom", 14.5f);
        owner.startFragment(frag, args);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "data" must be present: geoInfo is dereferenced unconditionally in onFragmentCreated
        // and, when there is no list, in onMapReady.
        geoInfo = (GeoInfo) Parcels.unwrap(getArguments().getParcelable("data"));
        
        if (getArguments().containsKey("geoinfo_list")) {
            geoInfoList = (List<GeoInfo>) Parcels.unwrap(getArguments().getParcelable("geoinfo_list"));
        }
    }
    
    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("GeoInfo_Map");
        
        getActionBar().setTitle(geoInfo.place.name);
    }
    
    @Override
    public void onMapReady(GoogleMap gmap) {
        super.onMapReady(gmap);
        // A null or empty list falls back to the single place; otherwise showFocus is called once
        // per list entry, in list order.
        if (geoInfoList != null && geoInfoList.size() > 0) {
            for (int i = 0; i < geoInfoList.size(); i++) {
                getCustomMarkers().focusMarker.showFocus(geoInfoList.get(i).getPosition());
            }
        } else {
            getCustomMarkers().focusMarker.showFocus(geoInfo.getPosition());
        }
    }

    /**
     * Overrides the base behaviour with a no-op.
     */
    @Override
    public void clearGeoInfo() {
        // do nothing
    }
}
