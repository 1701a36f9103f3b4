/*
 * Shows the home feed list as a VideoListFragment that gives the base class two paginations and
 * two result callbacks, loads pages through the feed service and applies each result on the UI
 * thread. onCreate wires the paginations and callbacks before any view exists, setContentView2
 * inflates and wires the views, and onViewCreated starts a refresh and shows the loading state.
 * Between onStart and onStop a broadcast receiver edits the shared feedAdapter for upload progress
 * and user changes, and reacts to network changes. The fragment also runs a floating action button
 * menu with a mask and per-fab tooltips, a new-posts button shown after a changed refresh, and a
 * no-network warning.
 */
package com.talrato.moment.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.ActionBarSetup;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.Publisher;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.FloatingActionButtonMenu;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.WarningMessageView;

import java.util.List;

public class HomePage extends VideoListFragment {
  public final static String TAG = HomePage.class.getSimpleName();

  @BindView(R.id.fab_menu) FloatingActionButtonMenu mFabMenu;
  @BindView(R.id.studio_fab_tooltips) ViewGroup mFabMenuTooltips;
  @BindView(R.id.fab_menu_mask) View mFabMenuMask;
  @BindView(R.id.home_page_button_new_talrato) Button mNewTalratoButton;
  @BindView(R.id.warning_message_view) WarningMessageView mWarningMessageView;

  private FeedAdapter feedAdapter;

  /**
   * Lets the scroll listener hide the new-posts button only once per showing; onRefreshResult sets
   * it back to true when it shows the button again.
   */
  private boolean showNewTalratoButton = true;
  /**
   * Load-more and refresh each keep their own pagination, and each result handler writes the
   * inherited pageState back into its own one.
   */
  private final Pagination<String> loadMorePagination = new Pagination<>(10);
  private final Pagination<String> refreshPagination = new Pagination<>(10, true);
  /**
   * loadMoreCallback runs postLoadMoreResult and refreshCallback runs postRefreshResult; both move to
   * the UI thread before touching views.
   */
  private ResultCallback<List<Feed>> loadMoreCallback = this::postLoadMoreResult;
  private ResultCallback<List<Feed>> refreshCallback = this::postRefreshResult;

  private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch(intent.getAction()) {
        case "com.talrato.moment.FeedsUploading":
          Feed feed = intent.getParcelableExtra("data");
          Publisher.UploadStatus status = (Publisher.UploadStatus) intent.getSerializableExtra("status");

          // PREPARE puts the uploading feed at the top and scrolls to it. SUCCESS removes it by
          // equality, and FAIL removes it at its current index.
          switch(status) {
            case PREPARE:
              feedAdapter.add(0, feed);
              mListView.scrollToPosition(0);
              break;
            case SUCCESS:
              feedAdapter.remove(feed);
              break;
            case FAIL:
              feedAdapter.removeAt(feedAdapter.indexOf(feed));
              break;
            case UPLOADING:
              int percentage = intent.getIntExtra("progress", 0);
              // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
              // progress for an off-screen upload row is simply not drawn.
              RecyclerView.ViewHolder holder = mListView.findViewHolderForAdapterPosition(feedAdapter.indexOf(feed));
              if(holder != null && holder instanceof FeedAdapter.RepostViewHolder)
                ((FeedAdapter.RepostViewHolder) holder).progressBar.setProgress(percentage);
              break;
          }
          break;

        case "com.talrato.moment.UpdateUser":
          User user = intent.getParcelableExtra("data");
          // Each item whose source user equals the broadcast user gets that user's uid and name
          // copied into it in place, so matching depends on User.equals.
          for(int i = 0, size = feedAdapter.getItemCount(); i < size; ++i) {
            Feed f = feedAdapter.get(i);
            if(f.source.user.equals(user)) {
              f.source.user.uid = user.uid;
              f.source.user.name = user.name;
            }
          }
          break;

        case "com.talrato.moment.NetworkStateChanged":
          boolean connected = intent.getBooleanExtra("connected", false);
          updateNetworkWarning();
          // updateNetworkWarning first updates the no-network warning; reconnecting with an empty list
          // then shows the loading state again.
          if(connected && feedAdapter.isEmpty()) {
            mSwipeContainer.setLoading(true);
          }
          break;
        case "com.talrato.moment.AdsReady":
          break;
      }
    }
  };

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // An empty list is ignored. The new-posts button is hidden once, on a scroll in either
      // direction while findFirstVisibleItemPosition() returns 0.
      if(feedAdapter.isEmpty())
        return;
      else if(showNewTalratoButton && ((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
        showNewTalratoButton = false;
        mNewTalratoButton.setVisibility(View.GONE);
      }
    }
  };

  private void postLoadMoreResult(final List<Feed> feeds) {
    runOnUiThread(() -> onLoadMoreResult(feeds));
  }

  /**
   * The list is rebuilt only when FeedListChecker reports a difference between the current items
   * and the new page. The loading spinner is always cleared, and pageState is stored so the next
   * load-more continues from it.
   */
  private void onLoadMoreResult(List<Feed> feeds) {
    if(FeedListChecker.isChanged(getContext(), feedAdapter.getItems(), feeds))
      onFeedsChanged();
    mSwipeContainer.setLoading(false);
    loadMorePagination.setValue(pageState);
  }

  private void postRefreshResult(final List<Feed> feeds) {
    runOnUiThread(() -> onRefreshResult(feeds));
  }

  /**
   * Works like onLoadMoreResult, but ends the pull-to-refresh state and saves into the refresh
   * pagination.
   */
  private void onRefreshResult(List<Feed> feeds) {
    if(FeedListChecker.isChanged(getContext(), feedAdapter.getItems(), feeds)) {
      // After a changed refresh, the new-posts button comes back only when findFirstVisibleItemPosition() is above 1. It is
      // hidden again by the scroll listener or by its own click.
      if(((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition() > 1) {
        showNewTalratoButton = true;
        mNewTalratoButton.setVisibility(View.VISIBLE);
      }
      onFeedsChanged();
    }
    mSwipeContainer.setRefreshing(false);
    refreshPagination.setValue(pageState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both calls pass refresh first and load-more second, and they run before the view exists so
    // the base class has them ready when loading starts.
    setPaginations(refreshPagination, loadMorePagination);
    setCallbacks(refreshCallback, loadMoreCallback);
  }

  @Override
  protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    // The bound views used below must be assigned by the time inflateView returns.
    inflateView(R.layout.home_page, container, false);

    mNewTalratoButton.setOnClickListener(this::hideAfterScrollToTop);

    setScrollListener(scrollListener);
    mFabMenu.setOnStateChangeListener(this::updateFabState);
    mFabMenu.setOnFabClickListener(this::openStudio);
    mFabMenuMask.setOnClickListener(this::closeFabMenu);

    CharSequence[] texts = getResources().getTextArray(R.array.studio_fab_tooltips);
    // Tooltip i pairs with menu child i and array text i, and the menu's last child gets none. The
    // studio_fab_tooltips array therefore needs at least getChildCount() - 1 entries.
    for(int i = 0, size = mFabMenu.getChildCount() - 1; i < size; ++i) {
      // Held in a final local so the tooltip's click lambda can forward the tap to this fab.
      final View fab = mFabMenu.getChildAt(i);

      TextView text = (TextView) View.inflate(getContext(), R.layout.tooltips, null);
      text.setText(texts[i]);
      text.setOnClickListener(v -> clickView(fab, v));
      // The 32 dp height must match the 32 dp that showTooltips uses to centre each tooltip on its
      // fab.
      mFabMenuTooltips.addView(text, new ViewGroup.LayoutParams(ScreenUtil.dpToPx(108.0F), ScreenUtil.dpToPx(32.0F)));
    }
    // Tooltips start hidden; showTooltips shows them once the menu opens.
    mFabMenuTooltips.setVisibility(View.GONE);
  }

  /**
   * Jumps to the newest posts and hides the button that was clicked.
   */
  private void hideAfterScrollToTop(View v) {
    mListView.scrollToPosition(0);
    v.setVisibility(View.GONE);
  }

  /**
   * Opening shows the mask and switches the fab to white with a cancel icon. Closing restores the
   * accent tint and icon and hides the mask and the tooltips.
   */
  private void updateFabState(FloatingActionButton fab, boolean isOpen) {
    if(isOpen) {
      mFabMenuMask.setVisibility(View.VISIBLE);
      fab.setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
      fab.setImageResource(R.drawable.floatingactionbutton_cancel);
      // showTooltips reads each fab's current height and Y, so it runs 300 ms after opening rather
      // than at once.
      postDelayed(this::showTooltips, 300L);
    }
    else {
      mFabMenuMask.setVisibility(View.GONE);
      fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
      fab.setImageResource(R.drawable.floating_action_bar);
      mFabMenuTooltips.setVisibility(View.GONE);
    }
  }

  // aligns each tooltip vertically with its fab and shows them
  final void showTooltips() {
    for(int i = 0, size = mFabMenu.getChildCount() - 1; i < size; ++i) {
      View text = mFabMenuTooltips.getChildAt(i);
      View fab = mFabMenu.getChildAt(i);
      // For example, a fab 168 px tall with a 96 px tooltip puts the tooltip 36 px below the fab's
      // top, so their centres line up.
      text.setY((fab.getHeight() - ScreenUtil.dpToPx(32.0F)) / 2 + fab.getY());
    }
    mFabMenuTooltips.setVisibility(View.VISIBLE);
  }

  private void openStudio(View view) {
    // The clicked fab's tag must be a String that exactly names a StudioMode constant, or valueOf
    // throws.
    MainPage.showModeDialog(this, StudioMode.valueOf((String) view.getTag()));
  }

  private void closeFabMenu(View view) {
    mFabMenu.collapse();
  }

  /**
   * Forwards a tooltip tap to its fab, so both reach the same fab click handler.
   */
  private static void clickView(View view, View v) {
    view.performClick();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A refresh is requested each time the view is created. The friend-recommendation page is
    // pushed over this one only for logged-out users when the recommender is enabled.
    ServiceLocator.getInstance(getContext()).feedService.refresh();

    if(!AppConfig.getInstance(getActivity()).isLoggedIn() && ServiceLocator.getInstance(getActivity()).friendRecommender.isEnabled())
      pushFragment(new RecommendFriendsPage());

    updateNetworkWarning();
    // Stays in the loading state until a result handler or a network broadcast changes it.
    mSwipeContainer.setLoading(true);
  }

  @Override
  public boolean onBackPressed() {
    // An expanded fab menu takes the back press first and only collapses; otherwise the base class
    // handles it.
    if(mFabMenu.isExpanded()) {
      mFabMenu.collapse();
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public void onRotationFinished() {
    setNavigationDrawer(false, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Broadcasts are handled only between onStart and onStop, and these action strings must match
    // exactly the ones the senders use.
    registerReceiver(feedReceiver, "com.talrato.moment.FeedsUploading", "com.talrato.moment.UpdateUser", "com.talrato.moment.NetworkStateChanged", "com.talrato.moment.AdsReady");
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(feedReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();

    // A feed stored under "open_post" is used once. It is removed before opening so a later resume
    // does not open it again, and it is dropped if there is no top fragment.
    Feed feed = (Feed) Preferences.getInstance().get("open_post");
    if(feed != null) {
      Preferences.getInstance().remove("open_post");
      LayerFragment topFragment = ((TalratoActivity) getActivity()).getTopFragment();
      if(topFragment != null) {
        LayerFragment childFragment = topFragment.getTopChildFragment();
        // Opens over the top fragment's top child when there is one, or else over the top fragment
        // itself.
        FeedsPage.open(childFragment != null ? childFragment : topFragment, feed);
      }
    }
    updateNetworkWarning();
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    new ActionBarSetup(getActivity()).apply();
    // Re-applied on each fragment resume, with the burger icon's click finishing the host.
    getToolbar().setTitle(R.string.my_feed).setBackgroundColor(getColorSafe(R.color.primary))
        .setMenuIconState(MaterialMenuDrawable.IconState.BURGER).setOnMenuClickListener(this::onNavigationClick);
    setWindowBackgroundColor(R.color.primary);
    setStatusBarColor(0);
  }

  private void onNavigationClick(View view) {
    finishHost();
  }

  @Override
  public void clearBackStack() {
    super.clearBackStack();
    // After the back stack is cleared, the list also returns to its first item.
    mListView.scrollToPosition(0);
  }

  @Override
  public void loadFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
    ServiceLocator.getInstance(getActivity()).feedService.loadFeeds(pagination, callback);
  }

  @Override
  public void refreshFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
    ServiceLocator.getInstance(getActivity()).feedService.loadFeeds(pagination, callback);
  }

  @Override
  public FeedAdapter createAdapter() {
    // Created once and reused when the view is rebuilt, so the loaded list survives. It starts
    // with the feeds Publisher holds at that moment.
    if(feedAdapter == null)
      feedAdapter = new FeedAdapter(this, Publisher.getInstance(getActivity()).getFeeds(), 1);
    return feedAdapter;
  }

  /**
   * Connected hides the warning. Offline shows it only when the list is empty, and offline with
   * items leaves the warning as it is.
   */
  void updateNetworkWarning() {
    if(NetworkUtils.isConnected(getActivity()))
      mWarningMessageView.hide();
    else if(feedAdapter.isEmpty())
      mWarningMessageView.showNoNetworkMessage();
  }
}
