/*
 * Handles taps on a followed-location row. Viewing posts shows a loading dialog, fetches the first
 * page of the place's posts and hands the result to FollowingPlaceFeedCallback. Opening the map
 * goes straight to the location map page, passing the place and its biz.
 */
package com.talrato.moment.ui.profile.following;

import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.widget.LoadingDialog;

class FollowingPlaceClickListener implements FollowingLocationsPage.LocationAdapter.ItemActionListener {
  final FollowingLocationsSearchPage page;

  FollowingPlaceClickListener(FollowingLocationsSearchPage page) {
    this.page = page;
  }

  @Override
  public void viewPosts(GeoInfo geoInfo) {
    LoadingDialog.show(page.getContext());
    Geo.fetchPostsPaged(geoInfo.place.id, Page.of(1)).then(new FollowingPlaceFeedCallback(this, geoInfo));
  }

  @Override
  public void openMap(GeoInfo geoInfo) {
    FollowingLocationsMapPage.openGeoInfoMap(page, geoInfo.biz, geoInfo);
  }
}
