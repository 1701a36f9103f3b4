/*
 * Searches a user's followed locations by text, shows each result's distance from the device, and
 * keeps rows current from local broadcasts. The overridden hooks work together: createPager
 * supplies offset-keyed pages of 30, and createQueryHandler fetches one page with the query text.
 * It then writes each result's distance into the adapter's distance map before passing the list to
 * complete. createAdapter keeps the adapter in adapter2 so the broadcast receiver can patch rows.
 * The receiver is registered in onAttach and unregistered in onDetach.
 */
package com.talrato.moment.ui.profile.following;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.common.search.StandaloneSearchPage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import java.util.List;

import org.parceler.Parcels;

public class FollowingLocationsSearchPage extends StandaloneSearchPage<GeoInfo, Integer> implements PostCubePresenter.ActionListener {

  /**
   * Set only in createAdapter; the receiver reads it, so the adapter must exist before a claim or
   * collect broadcast arrives.
   */
  private FollowingLocationsPage.LocationAdapter adapter2;

  // Keeps the listed locations in sync with claims and collects made elsewhere
  private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        // A claim finds the first row equal to the broadcast location, sets the current user as
        // its biz and refreshes just that row; the break stops after one match.
        case "com.talrato.moment.GeoinfoClaimed": {
          GeoInfo geoInfo = Parcels.unwrap(intent.getParcelableExtra("data"));
          FollowingLocationsPage.LocationAdapter adapter = adapter2;
          for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            GeoInfo item = adapter.getItem(i);
            if (item.equals(geoInfo)) {
              item.biz = AccountStore.getCurrentUser();
              adapter.updateItem(item);
              break;
            }
          }
        }
        break;
        // A collect matches rows by place id rather than equality; a missing result extra counts
        // as false, meaning uncollected.
        case "com.talrato.moment.GeoinfoCollected": {
          String geoId = intent.getStringExtra("data");
          boolean isCollected = intent.getBooleanExtra("result", false);
          FollowingLocationsPage.LocationAdapter adapter = adapter2;
          for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            GeoInfo geoInfo = adapter.getItem(i);
            if (geoInfo.place.id.equals(geoId)) {
              geoInfo.attr.isCollected = isCollected;
              // Follower count moves with the flag, e.g. 10 followers with result true becomes 11,
              // and with false becomes 9.
              geoInfo.stats.followers += isCollected ? 1 : -1;
              adapter.updateItem(geoInfo);
              break;
            }
          }
        }
        break;
      }
    }
  };

  @Override
  public ResponseHandler<List<GeoInfo>> createQueryHandler(Page<Integer> page) {
    return UserApi.searchFollowers(queryText, page).then(new ResponseHandler<List<GeoInfo>>() {
      @Override
      public void onResult(List<GeoInfo> locations) {
        // Read once per page, so every result in the page is measured from the same origin.
        LatLng latLng = LocationService.getInstance(getContext()).getCurrentLatLng();
        Stream.fromList(locations).forEach(location -> applyDistance(latLng, location));
        complete(locations);
      }

      private void applyDistance(LatLng latLng, GeoInfo location) {
        // Distance comes back in meters and is truncated to an int before formatting, e.g. 1234.7
        // becomes 1234; it is stored under the location id so each row can look up its own value.
        double m = SphericalUtil.computeDistanceBetween(latLng, location.getPosition());
        ((FollowingLocationsPage.LocationAdapter) adapter).distances.put(location.getId(), TextDecorator.formatDecimal((int) m));
      }
    });
  }

  @Override
  public String getNoResultsText() {
    return getString(R.string.no_locations_found);
  }

  @Override
  public Page<Integer> createPager() {
    return Page.ofKey(30, "offset");
  }

  @Override
  public AppRecyclerView.BaseListAdapter<GeoInfo, ?> createAdapter() {
    adapter2 = new FollowingLocationsPage.LocationAdapter(this, Lists.newArrayList());
    // Row taps for viewing posts or opening the map go through this listener, which reaches back
    // to this page for context and navigation.
    adapter2.applyDiff(new FollowingPlaceClickListener(this));
    return adapter2;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LocalBroadcasts.register(getContext(), locationReceiver,
        "com.talrato.moment.GeoinfoClaimed",
        "com.talrato.moment.GeoinfoCollected"
    );
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LocalBroadcasts.unregister(getContext(), locationReceiver);
  }

  @Override
  public void onAction(PostCubePresenter<?, ?> triggeringPresenter, String presenterTag, Bundle args) {
    // Returns from the post viewer to this page's view.
    triggeringPresenter.dismissToView(FollowingLocationsSearchPage.this, getView());
  }
}
