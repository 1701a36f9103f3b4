/*
 * Shows a single feed on a video-list page that is opened for a result. The adapter's data is a
 * one-item list holding the feed from the arguments. Pull to refresh and paging are switched off,
 * and loadFeeds and refreshFeeds do nothing. When the feed has a zero createdAt, feedManager
 * fetches it; once the page is added, the list is redrawn, the title is set and item 0's cache
 * file is requested. A null fetch result shows a load error that closes the page.
 */
package com.talrato.moment.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class FeedsPage extends VideoListFragment {
  public static final String TAG = FeedsPage.class.getSimpleName();
  
  private FeedAdapter adapter;
  private Feed feed;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    List<Feed> data = new ArrayList<>();
    // The field and the list's only item are the same object; onFeedLoaded reads the title from
    // this.feed, not from the callback argument.
    data.add(feed = getArguments().getParcelable("feed"));
    adapter = new FeedAdapter(this, data, 1);
  }

  @Override
  protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    inflateView(R.layout.feeds_page, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // Both pull to refresh and load-more are turned off, because the page shows one fixed item.
    mSwipeContainer.setEnabled(false);
    mSwipeContainer.setLoadEnabled(false);
    
    if (feed.createdAt == 0L) {
      // Incomplete feed; fetch its full details
      ServiceLocator.get(getActivity()).feedManager.fetchFeed(feed, f -> onFeedFetched(f));
    }
  }
  
  final void onFeedFetched(Feed feed) {
    // The callback is deferred until the page is added, because onFeedLoaded touches the adapter,
    // the toolbar and dialogs.
    runWhenAdded(() -> onFeedLoaded(feed));
  }

  final void onFeedLoaded(Feed feed) {
    if (feed != null) {
      adapter.notifyDataSetChanged();
      getToolbar().setTitle(this.feed.source.user.name);
      // Item 0 is the only item; its cache file is requested 500 ms after the redraw.
      postDelayed(() -> adapter.requestCacheFile(0), 500L);
    } else {
      // A failed fetch shows an error whose button closes the page with RESULT_OK.
      AlertBuilder.showLoadError(getActivity(), (DialogInterface d, int b)-> finishFragment(Activity.RESULT_OK));
    }
  }
  
  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // adapter.get2(0) is the argument feed, so the title is set again on every resume.
    getToolbar().setBackgroundColor(getColorSafe(R.color.primary)).setTitle(adapter.get2(0).source.user.name)
      .setNavigationIcon(MaterialMenuDrawable.IconState.ARROW).setNavigationOnClickListener(__ -> onBackClick(__));
  }
  
  private void onBackClick(View v) {
    popLaunchingStack();  
  }
  
  @Override
  public FeedAdapter createAdapter() {
    return adapter;
  }

  /**
   * Both methods are empty, so the page never loads more items than the one it was given.
   */
  @Override
  public void loadFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {}

  @Override
  public void refreshFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {}

  /**
   * open only forwards to launch.
   */
  public static void open(LayerFragment f, Feed feed) {
    launch(f, feed);
  }

  public static void launch(LayerFragment f, Feed feed) {
    Bundle b = new Bundle();
    b.putParcelable("feed", feed);
    // The feed goes under "feed", the key onCreate reads, and 1001 is the request code the result
    // comes back with.
    f.startFragmentForResult(new FeedsPage(), 1001, b);
  }
}
