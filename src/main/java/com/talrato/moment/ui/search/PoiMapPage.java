/*
 * Shows one point of interest on a map page. onCreate unwraps the GeoInfo passed under the "data"
 * argument. onFragmentCreated reads it for the action bar title, so onCreate must run first. Each
 * time the map settles, the camera target, zoom and visible bounds go out in a local broadcast.
 */
package com.talrato.moment.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.sdk.model.poi.GeoInfo;

import org.parceler.Parcels;

public class PoiMapPage extends OverlayMapPage {

  GeoInfo geoInfo;

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);

    // Parceler wrapped the GeoInfo into the bundle, so it is unwrapped here before any view
    // callback reads geoInfo.
    geoInfo = (GeoInfo) Parcels.unwrap(getArguments().getParcelable("data"));
  }

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);

    getActionBar().setTitle(geoInfo.place.name);
  }

  @Override
  public void onMapPositioned() {
    super.onMapPositioned();
    // The same camera is read for target and zoom, and the projection gives the bounds of the area
    // now on screen.
    sendLocalBroadcast(new Intent("com.talrato.moment.ChangeMapCamera").putExtra("position", getMap().getCameraPosition().target).putExtra("zoom", getMap().getCameraPosition().zoom).putExtra("bounds", getMap().getProjection().getVisibleRegion().latLngBounds));
  }

  @Override
  public boolean isPreviewVisible() {
    // When the user is off screen, recenters first; the flag is then read after refreshUserOnScreen runs.
    if (!userOnScreen) {
      refreshUserOnScreen();
    }
    return userOnScreen;
  }
}
