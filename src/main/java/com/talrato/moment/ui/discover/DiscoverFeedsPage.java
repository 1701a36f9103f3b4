/*
 * Shows a feed list whose data lives in the target DiscoverPage: getFeeds reads that page's list,
 * and loadFeeds and refreshFeeds forward to its loadMoreFeeds and reloadFeeds. While the page is
 * started, a broadcast receiver listens for the RefreshFeeds action. For the discover category, it
 * clears the swipe container's loading and refreshing state and calls onFeedsChanged. Each resume
 * sets the toolbar title and an arrow icon whose click goes back.
 */
package com.talrato.moment.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.ui.home.FeedAdapter;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFeedsPage extends VideoListFragment {
  
  private FeedAdapter feedAdapter;

  @Override
  protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
    inflateView(R.layout.feeds_page, parent, false);
  }
  
  @Override public void onStart() {
    super.onStart();
    // Registered in onStart and removed in onStop, so refresh broadcasts reach this page only
    // while it is started.
    registerReceiver(refreshReceiver, "com.talrato.moment.RefreshFeeds");
  }

  @Override public void onStop() {
    super.onStop();
    unregisterReceiver(refreshReceiver);
  }
  
  // show toolbar
  @Override public void onFragmentResume() {
    super.onFragmentResume();
    
    getToolbar().setTitle(R.string.discover)
                .setIconState(MaterialMenuDrawable.IconState.ARROW)
                .setOnNavigationClickListener(this::onNavigationIconClick);
  }
  
  private void onNavigationIconClick(View view) {
    onBackPressed();
  }
  
  @Override
  public FeedAdapter createAdapter() {
    // The adapter is built once, from whatever getFeeds returns on the first call, and reused on
    // later calls.
    if (feedAdapter == null) {
      feedAdapter = new FeedAdapter(this, getFeeds(), 2);
    }
    return feedAdapter;
  }
  
  @Override
  public void loadFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
    // Forwards the request to the target DiscoverPage. With any other target fragment, or none,
    // nothing happens.
    if (getTargetFragment() instanceof DiscoverPage) {
      ((DiscoverPage) getTargetFragment()).loadMoreFeeds();
    }
  }

  @Override
  public void refreshFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
    if (getTargetFragment() instanceof DiscoverPage) {
      ((DiscoverPage) getTargetFragment()).reloadFeeds();
    }
  }
  
  public List<Feed> getFeeds() {
    // With no DiscoverPage target this returns a fresh empty list, so an adapter built then shows
    // nothing.
    if (getTargetFragment() instanceof DiscoverPage) {
      return ((DiscoverPage) getTargetFragment()).getFeeds();
    } else {
      return new ArrayList<>();
    }
  }
  
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
      case "com.talrato.moment.RefreshFeeds":
        // Only the "refresh_discover" category stops the spinner and redraws the feeds; other
        // categories are ignored.
        if ("refresh_discover".equals(intent.getStringExtra("category"))) {
          mSwipeContainer.setLoading(false);
          mSwipeContainer.setRefreshing(false);
          onFeedsChanged();
        }
        break;
      }
    }
  };

}
