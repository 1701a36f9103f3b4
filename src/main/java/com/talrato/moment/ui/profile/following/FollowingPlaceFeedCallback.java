/*
 * Turns the first page of a place's posts into navigation. It dismisses the loading dialog, then
 * works on the UI thread. A GeoInfo result or an empty feed list opens the map. Otherwise it opens
 * a post viewer for the place, seeded with only the first post.
 */
package com.talrato.moment.ui.profile.following;

import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

class FollowingPlaceFeedCallback extends ResponseHandler<Object> {
  final FollowingPlaceClickListener listener;
  final GeoInfo geoInfo;

  FollowingPlaceFeedCallback(FollowingPlaceClickListener listener, GeoInfo geoInfo) {
    this.listener = listener;
    this.geoInfo = geoInfo;
  }

  @Override
  public void onResult(Object result) {
    LoadingDialog.dismiss();
    // The dialog is dismissed before hopping threads, while the view changes run on the UI thread.
    listener.page.runOnUiThread(() -> handleResult(result, geoInfo));
  }

  private void handleResult(Object result, GeoInfo geoInfo) {
    if (result instanceof GeoInfo) {
      listener.openMap((GeoInfo) result);
    } else {
      List<Feed> feeds = (List<Feed>) result;
      // With no posts there is nothing to show in the viewer, so the clicked location's map opens
      // instead.
      if (feeds.isEmpty()) {
        listener.openMap(geoInfo);
      } else {
        List<List<Feed>> pages = Lists.newArrayList();
        // Only the first feed becomes a single one-item page, e.g. 12 fetched posts still give one
        // page holding one post.
        pages.add(Lists.newArrayList(new Feed[]{feeds.get(0)}));
        PostCubePresenter<String, String> presenter = PostCubeLauncher.openWithPlaces(listener.page, Collections.singletonList(geoInfo.getId()), geoInfo.getId());
        presenter.getArguments().putString("view_source", "profile_following");
        FeedUtils.openPresenterWithPages(listener.page, presenter, pages);
      }
    }
  }
}
