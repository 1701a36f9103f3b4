/*
 * Hosts a swipeable pager of post pages, one closing page per item, and handles playback, titles,
 * back presses and the animated dismissal. A caller must set the items and the query strategy with
 * setQueryStrategy before the view is created, because onFragmentCreated builds the
 * PostPageAdapter from items; preloaded feeds and paginations are optional. The adapter creates
 * each page with a copy of the presenter's arguments, its item, any preloaded feeds, and a query
 * provider that calls back into queryStrategy. Pager listeners pause, resume or close the current
 * page on swipes and show the item's title on selection. onDestroy clears the pager, its listeners
 * and the shared loaders.
 */
package com.talrato.moment.ui.post;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.OneShotGuard;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.post.widget.PostViewPager;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.PageTransitions;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.List;

/**
 * ItemType is what each page shows and passes to queryStrategy; PageType is the pagination type
 * handed back through Page.
 */
public class PostCubePresenter<ItemType, PageType> extends LayerFragment {

  public static final int PAGE_LIMIT = IdGenerator.nextId();

  private static final String TAG = "PostCubePresenter";

  @BindView(R.id.viewpager) protected PostViewPager mViewPager;
  @BindView(R.id.textview_title) protected TextView mTitleTextView;
  
  protected boolean loaded;
  protected TitleProvider<ItemType> titleProvider;
  protected LastReadProvider<ItemType> lastReadProvider;
  protected PageSelectListener pageSelectListener;
  /**
   * Kept in a field so a value set before the view is bound is still applied in onFragmentCreated.
   */
  private boolean swipeEnabled = true;
  /**
   * Indexed by page position: createPage(i) takes entry i, and a position past the end counts as
   * no preload.
   */
  protected final List<List<Feed>> preloadFeeds = Lists.newArrayList();
  /**
   * Entry i pairs with preloadFeeds entry i and is read only when that feed list is non-empty.
   */
  protected final List<Page<PageType>> preloadPaginations = Lists.newArrayList();
  private final OneShotGuard closeGuard = new OneShotGuard();
  protected boolean autoAdvance = true;

  // set via setter
  protected List<ItemType> items;
  /**
   * Read when a query runs, by every page's query provider and by queryFirstItem, so it must be
   * set before any page queries.
   */
  protected QueryStrategy<ItemType, PageType> queryStrategy;
  
  public interface ActionListener {
    void onAction(PostCubePresenter<?, ?> container, String action, Bundle data);
  }

  public interface TitleProvider<ItemType> {
    String onTitleProvide(ItemType item);
  }
  
  public interface PageSelectListener {
    void onPageSelected(int index);
  }
  
  public interface LastReadProvider<ItemType> {
    long onLastReadTimestampProvide(ItemType item);
  }

  /**
   * An implementation fetches the feeds for one item and one page of results and passes the list
   * to callback; closingFragment is the page that asked.
   */
  public interface QueryStrategy<ItemType, PageType> {
    void onQuery(PostClosingPage closingFragment, ItemType item, Page<PageType> page, ValueConsumer<List<Feed>> callback);
  }

  @Override
  public int getLayoutResId() { return R.layout.post_cube_page; }

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);
    // Elevation is given in dp and converted to pixels for the device density.
    androidx.core.view.ViewCompat.setElevation((View) mTitleTextView, (float) ViewUtils.dpToPixels(4.0F));

    // Applies a value stored by setSwipeEnabled before the pager existed.
    mViewPager.setSwipeEnabled(swipeEnabled);
    mViewPager.setOnPageSwipeListener(new PostViewPager.OnPageSwipeListener() {
      @Override
      public void onSwipeStart() {
        // The swipe start pauses the current page's video; onSwipeSettled later resumes it or
        // stops it and closes the page.
        PostPage<PageType> page = getCurrentPage();
        if (page != null) {
          Logger.debug(TAG, "PostViewPager: onSwipeStart { page: " + page.getPagePosition() + " }");
          page.playbackController.pauseVideo();
        }
      }
      @Override
      public void onSwipeSettled(int state) {
        // state 0: resume playback, state 1: stop playback and close the page
        PostPage<PageType> page = getCurrentPage();
        if (page != null) {
          Logger.debug(TAG, "PostViewPager: onSwipeCancel { page: " + page.getPagePosition() + ", state: " + state + " }");
          if (state == 0)
            page.playbackController.resumeVideo();
          else if (state == 1) {
            page.playbackController.stopVideo();
            // The back press runs 50 ms after stopVideo, on the page's handler, rather than inside
            // the swipe callback.
            page.postToHandlerDelayed(page::handleBackPress, 50);
          }
        }
      }
    });
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {}
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        if (pageSelectListener != null) pageSelectListener.onPageSelected(position);
        Logger.debug(TAG, "onPageSelected: " + position + ":" + (position > 0 && position <= items.size() ? items.get(position - 1) : "OUT_OF_BOUNDS"));
        if (position > 0 && position <= items.size()) { // only item pages (1..size) have a title
          // Pager position p maps to item p - 1, so position 1 shows items[0] and its title;
          // positions 0 and size + 1 leave the title unchanged.
          ItemType item = getItem(position - 1);
          // Without a title provider an empty title is shown, which blanks the text with no fade.
          showTitle(titleProvider != null ? titleProvider.onTitleProvide(item) : "");
        }
      }
    });

    // items must already be set by setQueryStrategy, since the adapter is built from it here.
    mViewPager.setAdapter(createPageAdapter());
    // default_page is an item index, and adding 1 turns it into a pager position, so default_page
    // 2 selects pager item 3, which onPageSelected maps to items[2].
    int defaultPager = getArguments() == null ? 0 : getArguments().getInt("default_page", 0);
    mViewPager.setCurrentItem(defaultPager + 1);
  }

  @Override
  public void onFragmentInvisible() {
    super.onFragmentInvisible();
    PostPage<PageType> page = getCurrentPage();
    // Only the current page is told about the change; other pages keep their resumed state.
    if (page != null) page.updateResumedState(false);
  }

  @Override
  public void onFragmentVisible2() {
    super.onFragmentVisible2();
    PostPage<PageType> page = getCurrentPage();
    if (page != null) page.updateResumedState(true);
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    toolbar.showBackIcon().hideAppBar();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.debug(TAG, "onDestroy:: parent: " + getParentFragment() + " , container: " + getNavigationParent());

    // Clear global objects, page state, etc
    ObjectRegistry.getInstance().removeByPrefix("geoinfo");
    ImageLoader.cancelAll();

    // The adapter's items and the listeners set in onFragmentCreated and by bindGestureListener
    // are removed, so the pager keeps no reference to pages or to this presenter.
    PostPageAdapter adapter = (PostPageAdapter) mViewPager.getAdapter();
    if (adapter != null) adapter.clearItems();
    mViewPager.clearOnPageChangeListeners();
    mViewPager.setOnPageSwipeListener(null);
    mViewPager.setOnGestureListener(null);
    
    // When the container is not a PostPage, the PlayerPager is reset.
    if (!(getNavigationParent() instanceof PostPage)) {
      PlayerPager.getInstance().reset();
    }
    System.gc();
  }
  
  @Override
  public boolean handleBackPress() {
    PostPage<PageType> page = getCurrentPage();
    Logger.debug(TAG, "onBackPressed:" + page);
    // The current page gets the back press first; the layer fragment's own handling runs only when
    // there is no page or the page returns false.
    return (page != null && page.handleBackPress()) ? true : super.handleBackPress();
  }
  
  public void setSwipeEnabled(boolean enabled) {
    Logger.debug(TAG, "setSwipeEnabled:" + enabled);
    swipeEnabled = enabled;
    // Before the view is bound mViewPager is null, so only the flag is stored.
    if (mViewPager != null) mViewPager.setSwipeEnabled(swipeEnabled);
  }

  public void setTitleProvider(TitleProvider<ItemType> provider) {
    titleProvider = provider;
  }
  public void setLastReadProvider(LastReadProvider<ItemType> provider) {
    lastReadProvider = provider;
  }
  
  public ItemType getItem(int pos) {
    // pos is an item index, not a pager position; it throws when out of range or before items is
    // set.
    return items.get(pos);
  }
  
  private void showTitle(final String text) {
    final boolean hide = TextUtils.isEmpty(text);
    // Any fade still running from the previous title is cleared before the view is made visible,
    // so the new text starts fully shown.
    mTitleTextView.clearAnimation();
    mTitleTextView.setText(hide ? "" : text);
    mTitleTextView.setVisibility(View.VISIBLE);
    // An empty title leaves a visible, empty view with no fade.
    if (hide) return;

    // The title stays for 2000 ms, then fades over 500 ms and becomes GONE, so it disappears 2.5 s
    // after it is shown.
    AlphaAnimation anim = new AlphaAnimation(1.f, 0.f);
    anim.setStartOffset(2000); // delay linger
    anim.setDuration(500);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}
      @Override
      public void onAnimationRepeat(Animation animation) {}
      @Override
      public void onAnimationEnd(Animation animation) {
        // it disappeared
        mTitleTextView.setVisibility(View.GONE);
      }
    });
    mTitleTextView.startAnimation(anim);
  }

  public void setAutoAdvance(boolean advance) { this.autoAdvance = advance; }
  
  public void addPreloadFeeds(List<List<Feed>> feeds) {
    Logger.debug(TAG, "setPreloadFeeds:" + feeds.size());
    // Appends rather than replaces, so repeated calls extend the per-position list, and entries
    // must be added in page order.
    preloadFeeds.addAll(feeds);
  }
  
  public void addPreloadPaginations(List<Page<PageType>> paginations) {
    Logger.debug(TAG, "setPreloadPaginations:" + paginations.size());
    preloadPaginations.addAll(paginations);
  }
  
  public List<Feed> getPreloadFeeds(int pos) {
    // A position past the preloaded lists gets Lists.newArrayList() instead of an element.
    return pos < preloadFeeds.size() ? preloadFeeds.get(pos) : Lists.newArrayList();
  }
  
  public Page<PageType> getPreloadPagination(int pos) {
    // null tells createPage not to set a pagination, so the page keeps its own.
    return pos < preloadPaginations.size() ? preloadPaginations.get(pos) : null;    
  }

  public int getPreloadFeedsCount() {
    return preloadFeeds.size();
  }
  
  /**
   * Returns the pager's current item index.
   */
  public int getCurrentItem() {
    return mViewPager.getCurrentItem();
  }
  
  public void setPageSelectListener(PageSelectListener listener) {
    pageSelectListener = listener;
  }
  
  public PostPage<PageType> getCurrentPage() {
    // Returns null before an adapter is set; the adapter's current fragment is cast to PostPage.
    PostPageAdapter adapter = (PostPageAdapter) mViewPager.getAdapter();
    PostPage page = null;
    if (adapter != null) {
      page = (PostPage) adapter.getCurrentFragment();
    }
    return page;
  }
  
  public boolean notifyNoMoreVideos() {
    // currentPage is the next pager position. With 5 pages and current item 2 it is 3, and 3 < 4,
    // so the pager moves to 3 after 100 ms; at current item 3 it is 4, which is not below 4, so
    // the page closes instead.
    int currentPage = mViewPager.getCurrentItem() + 1;
    int pages = mViewPager.getAdapter().getCount();
    Logger.debug(TAG, "notifyNoMoreVideos:" + currentPage + "/" + pages);

    boolean consumed = false;

    if (currentPage < pages - 1) {
      // advance to next page
      Logger.debug(TAG, "  ... notifyNoMoreVideos: change to next page.");
      postToHandlerDelayed(() -> goToPage(currentPage), 100);
      consumed = true;
    }
    if (!consumed) {
      Logger.debug(TAG, "  ... notifyNoMoreVideos: closing ...");
      // The guard wraps the stop and the back press, and reset at the end lets a later call close
      // again.
      if (closeGuard.tryFire()) {
        PostPage<PageType> page = getCurrentPage();
        if (page != null) {
          page.playbackController.stopVideo();
          page.handleBackPress();
        }
        closeGuard.reset();
      }
    }
    // true only when a move to the next page was scheduled.
    return consumed;
  }

  private void goToPage(int pos) {
    mViewPager.setCurrentItem(pos, true);
  }
  
  public boolean notifySwitchToLastItem() {
    // Moves one pager position back; at position 0, pos is -1, so nothing moves and false is
    // returned.
    int pos = mViewPager.getCurrentItem() - 1;
    Logger.debug(TAG, "notifySwitchToLastItem:" + pos);
    boolean consumed;
    if (pos >= 0) {
      mViewPager.setCurrentItem(pos, true);
      consumed = true;
    } else {
      consumed = false;
    }

    return consumed;
  }
  
  public void setQueryStrategy(List<ItemType> items, QueryStrategy<ItemType, PageType> strategy) {
    Logger.debug(TAG, "setQueryStrategy: " + items.size());
    // items is copied into a new list, so later changes to the caller's list don't reach the
    // pager.
    this.items = Lists.newArrayList(items);
    this.queryStrategy = strategy;
  }

  public QueryStrategy<ItemType, PageType> getQueryStrategy() { return queryStrategy; }

  public PostPageAdapter<ItemType, PageType> createPageAdapter() { return new PostPageAdapter<>(this, items); }

  public List<ItemType> getItems() { return items; }

  public void queryFirstItem(PostPage.PageResultCallback<PageType> callback) {
    // Unlike onFragmentCreated, this reads getArguments() without a null check, so arguments must
    // be set. default_page is used here directly as an item index, with no + 1. A negative value
    // skips the query and callback is never called.
    int defaultOffset = getArguments().getInt("default_page", 0);
    if (defaultOffset >= 0) {
      Logger.debug(TAG, "queryFirstItem: " + defaultOffset + " > " + items.get(defaultOffset));
      // A standalone closing page, not added to the pager, queries the default item and hands its
      // pagination and result list to callback. It gets no onCreate: with no arguments or saved
      // state it would set nothing the query reads, and androidx's Fragment.onCreate moves the
      // page's child fragment manager, which has no host outside a fragment manager ("No activity").
      PostClosingPage closingPage = new PostClosingPage<>();
      // The standalone page queries through queryStrategy with the item at defaultOffset.
      closingPage.setQueryProvider((page, cb) -> queryItem(closingPage, defaultOffset, page, cb));
      // callback gets the result list together with the closing page's pagination as it stands
      // when the list arrives.
      closingPage.queryFeeds((ValueConsumer<List>) list -> deliverResult(callback, closingPage, list));
    }
  }

  private void queryItem(PostClosingPage closingPage, int i, Page page, ValueConsumer cb) {
    queryStrategy.onQuery(closingPage, items.get(i), page, cb);
  }

  private static void deliverResult(PostPage.PageResultCallback callback, PostClosingPage closingPage, List list) {
      callback.onResult(closingPage.pagination, list);
  }

  /**
   * Dismisses this cube from the container towards the holder's visible area, or towards the
   * container's view when there is no holder.
   */
  public void dismissToRecyclerItem(LayerFragment container, AppRecyclerView.BaseViewHolder holder, RecyclerView view) {
    if (holder != null) {
      Rect rect = new Rect();
      holder.itemView.getGlobalVisibleRect(rect);
      // With a single item the target is narrowed to the profile post width. For example, rect
      // left 0, width 1080 and profile width 600 give left 240 and right 840, while top and bottom
      // stay as captured.
      if (view.getAdapter().getItemCount() == 1) {
        // a single post is centered with the profile post width
        int width = ViewUtils.getPixelOffset(R.dimen.profile_post_width);
        rect.left = rect.left + (rect.width() - width) / 2;
        rect.right = rect.left + width;
      }
      dismissToRect(container, rect);
    } else {
      dismissToView(container, container.getView());
    }
  }

  public void dismissToView(LayerFragment container, View view) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + view + " }");
    dismissToView(container, view, null);
  }

  public void dismissToView(LayerFragment container, View view, Action callback) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + view + " }");
    // callback may be null, as the two-argument overload passes.
    PageTransitions.closePageFromPresenterView(container, this, view, callback);
  }

  public void dismissToRect(LayerFragment container, Rect rect) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + rect + " }");
    dismissToRect(container, rect, null);
  }

  public void dismissToRect(LayerFragment container, Rect rect, Action callback) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + rect + " }");
    // The rect's left, top, width and height become the target of the closing animation.
    PageTransitions.closePresenterAnimated(container, this, rect.left, rect.top, rect.width(), rect.height(), callback);
  }

  public void dismissToPoint(LayerFragment container, int x, int y) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + x + "x" + y + " }");
    dismissToPoint(container, x, y, null);
  }

  public void dismissToPoint(LayerFragment container, int x, int y, Action callback) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + x + "x" + y + " }");
    // A point target is passed as a zero-width, zero-height rect at x, y.
    PageTransitions.closePresenterAnimated(container, this, x, y, 0, 0, callback);
  }

  public void dismissTo(LayerFragment container, int x, int y, int width, int height) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + x + ":" + y + ":" + width + ":" + height + " }");
    dismissTo(container, x, y, width, height, null);
  }

  public void dismissTo(LayerFragment container, int x, int y, int width, int height, Action callback) {
    Logger.debug(TAG, "dismiss { container: " + container + ", callback: " + getCallbackFragment() + ", target: " + x + ":" + y + ":" + width + ":" + height + " }");
    PageTransitions.closePresenterAnimated(container, this, x, y, width, height, callback);
  }

  /**
   * Builds a new PostClosingPage for each index in the presenter's child fragment manager, and
   * points the pager's gestures at whichever page is selected.
   */
  public static class PostPageAdapter<ItemType, PageType> extends PostViewPager.PostFragmentPagerAdapter {

    protected final PostCubePresenter<ItemType, PageType> presenter;

    public PostPageAdapter(PostCubePresenter<ItemType, PageType> presenter, List<ItemType> items) {
      super(presenter.getChildFragmentManager(), items);
      this.presenter = presenter;
      Logger.debug(TAG, "- set " + items.size() + " items");
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
      // The selected fragment is cast to PostPage, so every fragment this adapter creates must be
      // one.
      bindGestureListener((PostPage) fragment);
    }

    public PostPage createPage(int i) {
      ItemType item = presenter.getItem(i);
      Logger.debug(TAG, "createPage #" + i + ":" + item);
      PostClosingPage closingPage = new PostClosingPage<>();

      // Each page starts from a copy of the presenter's arguments, or an empty bundle without them.
      Bundle bundle = presenter.getArguments() == null ? new Bundle() : (Bundle) presenter.getArguments().clone();
      Logger.debug(TAG, "createPage #" + i + ":" + CommonUtils.bundleToString(bundle));

      // The item and index are added after the clone, so they override any page_item or
      // page_position copied from the presenter.
      bundle.putParcelable("page_item", Parcels.wrap(item));
      bundle.putInt("page_position", i);

      // hand the preloaded feeds to this closing page
      List<Feed> preloaded = presenter.getPreloadFeeds(i);
      Logger.debug(TAG, "createPage #" + i + ": preload=" + preloaded.size() + " > " + Stream.fromList(preloaded).map(PostCubePresenter.PostPageAdapter::getFeedSourceId).collect(Collectors.toList()));
      // feeds_provided and the preloaded pagination are set only when index i has at least one
      // preloaded feed; an empty list leaves both out.
      if (!preloaded.isEmpty()) {
        closingPage.feeds.addAll(preloaded);
        bundle.putBoolean("feeds_provided", true);
        
        // reuse the preloaded pagination of this page, if any
        Page<PageType> pag = presenter.getPreloadPagination(i);
        if (pag != null) closingPage.setPagination(pag);
      }

      // provide the last-read timestamp, if any
      if (presenter.lastReadProvider != null) {
        long timestamp = presenter.lastReadProvider.onLastReadTimestampProvide(item);
        // Only positive timestamps are stored, so a value of 0 or less leaves last_read absent.
        if (timestamp > 0L) bundle.putLong("last_read", timestamp);
      }

      closingPage.setArguments(bundle);
      // The provider captures this page's item, and presenter.queryStrategy is read when the query
      // runs, so a strategy set later is the one used.
      closingPage.setQueryProvider((page, cb) -> queryItem(closingPage, item, page, cb));
      return closingPage;
    }

    private void queryItem(PostClosingPage closingPage, Object item, Page page, ValueConsumer callback) {
      presenter.queryStrategy.onQuery(closingPage, (ItemType)item, page, callback);
    }

    private static String getFeedSourceId(Feed feed) { return feed.source.id; }

    /**
     * Each call builds a new closing page for index i.
     */
    @Override public Fragment createFragment(int i) { return createPage(i); }

    /**
     * Routes the pager's gestures to the given page.
     */
    public void bindGestureListener(PostPage page) {
      // Replaced on each selection and set to null in the presenter's onDestroy.
      presenter.mViewPager.setOnGestureListener(page.getGestureHandler());
    }
  }
}
