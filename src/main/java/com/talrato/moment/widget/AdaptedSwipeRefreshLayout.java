/*
 * A SwipeRefreshLayout that also loads more rows as its RecyclerView child scrolls near the end.
 * The first RecyclerView child is found lazily during measure or layout and gets a scroll
 * listener. When that listener sees the first visible position close enough to the end, it calls
 * setLoading(true). That shows the LoadingAdapterWrapper's loading row and calls the
 * OnLoadListener. The caller must call setLoading(false) when the load ends, because no new load
 * starts while the flag is still set.
 */
package com.talrato.moment.widget;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdaptedSwipeRefreshLayout extends SwipeRefreshLayout {

  static final String TAG = AdaptedSwipeRefreshLayout.class.getSimpleName();
  
  // ------------------------------------------------------------------------------------
  // OnLoadListener Interface
  // ------------------------------------------------------------------------------------
  public static interface OnLoadListener {
    public void onLoad();
  }

  /**
   * true from the start of a load until setLoading(false). compareAndSet lets only a real change
   * pass.
   */
  private final AtomicBoolean loading = new AtomicBoolean();

  /**
   * Null until findRecyclerView finds a RecyclerView child. It is never replaced after that.
   */
  private RecyclerView recyclerView;
  
  /**
   * When false, setLoading does nothing, so neither a load nor a stop takes effect.
   */
  private boolean loadEnabled = true;
  
  /**
   * How many rows early a load may start. Larger values start it sooner.
   */
  private int visibleThreshold = 0;
  
  public AdaptedSwipeRefreshLayout(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
  }
  
  public AdaptedSwipeRefreshLayout(Context ctx) {
    this(ctx, null);
  }

  /**
   * The lookup is retried here in case there were no children when onMeasure ran.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (getChildCount() != 0 && recyclerView == null)
      findRecyclerView();
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (recyclerView == null)
      findRecyclerView();
  }
  
  /**
   * Only the first RecyclerView child is used, and the scroll listener is added once, because the
   * lookup stops as soon as recyclerView is set.
   */
  private void findRecyclerView() {
    if (recyclerView == null) {
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        if (child instanceof RecyclerView) {
          recyclerView = (RecyclerView) child;
          recyclerView.addOnScrollListener(scrollListener);
          break;
        }
      }
    }
  }
  
  /**
   * Shared by the RecyclerView this layout finds. Its fields keep their values for the life of the
   * layout.
   */
  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    // lastLoadedItem only ever grows, so a load is triggered again only once findFirstVisibleItemPosition() reaches at least
    // the value that triggered the previous one.
    int lastLoadedItem;
    boolean first = true;
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Only downward scrolls are checked, except the first callback, which may come with dy 0.
      // That lets a list too short to scroll still ask for a load.
      if (dy > 0 || first) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        // For example getItemCount() = 20, 10 attached children, findFirstVisibleItemPosition() = 8 and visibleThreshold 2 give 10 <=
        // 10, so a load starts.
        boolean shouldLoad = totalItemCount - recyclerView.getChildCount() <= (lastVisibleItem + visibleThreshold);
        // lastLoadedItem only grows, so a load starts again only once the first visible position
        // reaches at least the value that started the previous one.
        if (shouldLoad && !loading.get() && lastVisibleItem >= lastLoadedItem) {
          lastLoadedItem = lastVisibleItem;
          setLoading(true);
        }
        first = false;
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }
  };

  /**
   * Read on each scroll check, so a change applies from the next scroll.
   */
  public void setVisibleThreadshold(int vt) {
    visibleThreshold = vt;
  }
  
  /**
   * setLoading(false) runs before the flag is cleared. In the other order setLoading would ignore
   * the call and loading would stay true.
   */
  public void setLoadEnabled(boolean load) {
    if (!load)
      setLoading(false);
    loadEnabled = load;
  }
  
  /**
   * A repeated setLoading(true) while already loading does nothing, so the listener is called once
   * per load.
   */
  public void setLoading(boolean load) {
    if (loadEnabled && loading.compareAndSet(!load, load)) {
      // If no RecyclerView child has been found, recyclerView stays null and the next line throws
      // a NullPointerException.
      findRecyclerView();
      // The loading row is shown only when the adapter is a LoadingAdapterWrapper. With other
      // adapters only the flag and the listener apply.
      if (recyclerView.getAdapter() instanceof AdaptedRecyclerView.LoadingAdapterWrapper)
        ((AdaptedRecyclerView.LoadingAdapterWrapper) recyclerView.getAdapter()).setLoadingEnabled(load);
      // The listener runs only when a load starts, never when it stops, and after the loading row
      // has been added.
      if (loadListener != null && load)
        loadListener.onLoad();
    }
  }
  
  /**
   * Optional. When null, loads still toggle the flag and the loading row.
   */
  private OnLoadListener loadListener;
  public void setOnLoadListener(OnLoadListener listener) {
    loadListener = listener;
  }
}
