/*
 * Opens the point-of-interest map for one GeoInfo chosen in search. show packs the GeoInfo, its
 * position and a zoom of 14.5 into the new page's arguments. Once the map is ready, a focus marker
 * goes on that position and the GeoInfo is opened.
 */
package com.talrato.moment.ui.search;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.model.poi.GeoInfo;

import org.parceler.Parcels;

public class SearchPoiMapPage extends PoiMapPage {
  public static void show(LayerFragment fragment, GeoInfo geoInfo) {
    Bundle data = new Bundle();
    // The "data" key is the one PoiMapPage.onCreate unwraps into geoInfo.
    data.putParcelable("data", Parcels.wrap(geoInfo));
    data.putParcelable("position", geoInfo.getPosition());
    data.putFloat("zoom", 14.5f);
    fragment.startFragment(new SearchPoiMapPage(), data);
  }

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);

    setScreenName("Discover_SearchPOIMap");
  }

  @Override
  public void onMapReady(final com.google.android.gms.maps.GoogleMap map) {
    super.onMapReady(map);

    getCustomMarkers().focusMarker.showFocus(geoInfo.getPosition());
    openGeoInfo(geoInfo, false);
  }

  @Override
  public void clearGeoInfo() {
    // do nothing
  }
}
