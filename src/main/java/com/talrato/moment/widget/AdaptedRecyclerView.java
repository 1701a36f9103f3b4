/*
 * Widgets and adapters for a RecyclerView laid out by a LinearLayoutManager. The view keeps a
 * ScrollPosition that its scroll listener updates, and it reapplies that position each time an
 * adapter is set or swapped. LoadingAdapterWrapper adds a loading row after another adapter's rows
 * and passes that adapter's change events on. ListAdapter and SectionedAdapter build on
 * FragmentContextAdapter: the first for a flat list, the second for header rows each followed by
 * its section's cells. The divider decorations draw between rows but skip the loading row, and the
 * sectioned divider also skips the gap under each header.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Several methods cast getLayoutManager() to LinearLayoutManager, so a LinearLayoutManager must be
 * set before any scroll event or adapter change reaches this view.
 */
public class AdaptedRecyclerView extends RecyclerView{

  static final String TAG = AdaptedRecyclerView.class.getSimpleName();

  // ------------------------------------------------------------------------------------
  // OnItemClickListener Interface
  // ------------------------------------------------------------------------------------
  public static abstract interface OnItemClickListener {
    public abstract void onItemClick(View view, int position);
  }

  /**
   * The boolean returned from onItemLongClick is passed back to the View's long-click handler, so
   * it decides whether the long press counts as consumed.
   */
  public static abstract interface OnItemLongClickListener {
    public abstract boolean onItemLongClick(View view, int position);
  }

  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * ButterKnife.bind runs for every subclass instance and fills its annotated fields from the
     * row's views.
     */
    public ItemViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
      // getLayoutPosition() is called when the click happens, not when the listener is set. A null listener
      // removes the click handler.
      itemView.setOnClickListener(listener == null ? null : v -> listener.onItemClick(v, getLayoutPosition()));
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
      itemView.setOnLongClickListener(listener == null ? null : v -> listener.onItemLongClick(v, getLayoutPosition()));
    }
  }

  // ------------------------------------------------------------------------------------
  // LoadingAdapterWrapper
  // ------------------------------------------------------------------------------------
  public static class LoadingAdapterWrapper extends FragmentContextAdapter<RecyclerView.ViewHolder> {

    /**
     * Used only for the loading row. onBindViewHolder never binds it, so it shows the loading
     * layout as inflated.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
      public LoadingViewHolder(View view) {
        super(view);
      }
    }
    
    /**
     * The fragment overload takes its context from fragment.getActivity() through
     * FragmentContextAdapter. Each overload registers this wrapper as an observer of the given
     * adapter.
     */
    public static LoadingAdapterWrapper create(Fragment fragment, RecyclerView.Adapter adpater) {
      LoadingAdapterWrapper wrapper = new LoadingAdapterWrapper(fragment);
      wrapper.setWrappedAdapter(adpater);
      return wrapper;
    }

    public static LoadingAdapterWrapper create(Context context, RecyclerView.Adapter adpater) {
      LoadingAdapterWrapper wrapper = new LoadingAdapterWrapper(context);
      wrapper.setWrappedAdapter(adpater);
      return wrapper;
    }

    /**
     * Stays null until setWrappedAdapter runs. Until then getWrappedItemCount() reports 0, so the
     * only row can be the loading row.
     */
    private RecyclerView.Adapter wrappedAdapter;
    
    public LoadingAdapterWrapper(Context context) {
      super(context);
    }
    
    public LoadingAdapterWrapper(Fragment fragment) {
      super(fragment);
    }
    
    /**
     * The observer moves from the previous adapter to the new one. A null adapter throws at
     * wrappedAdapter.registerAdapterDataObserver(observer).
     */
    public void setWrappedAdapter(RecyclerView.Adapter adapter) {
      if (wrappedAdapter != null)
        wrappedAdapter.unregisterAdapterDataObserver(observer);
      wrappedAdapter = adapter;
      wrappedAdapter.registerAdapterDataObserver(observer);
      // The wrapped adapter's rows may differ from the previous one's, so the whole list is
      // redrawn.
      notifyDataSetChanged();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Integer.MAX_VALUE is produced only by getItemViewType(int) below, for positions past the wrapped rows.
      return viewType == Integer.MAX_VALUE ? new LoadingViewHolder(inflate(parent, R.layout.loading)) : wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Positions at or past the wrapped count belong to the loading row, which needs no binding.
      if (position < getWrappedItemCount())
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    /**
     * Integer.MAX_VALUE marks the loading row. The divider decorations compare against it to skip
     * drawing under that row, so wrapped adapters must not return that value.
     */
    @Override
    public int getItemViewType(int position) {
      return position < getWrappedItemCount() ? wrappedAdapter.getItemViewType(position) : Integer.MAX_VALUE;
    }

    /**
     * When true, getItemCount() reports one extra row after the wrapped rows.
     */
    private boolean loadingEnabled;
    public void setLoadingEnabled(boolean enabled) {
      if (loadingEnabled != enabled) {
        loadingEnabled = enabled;
        // The flag is flipped before getItemCount() is read, so both branches pass the loading row's index.
        // With 10 wrapped rows, enabling gives getItemCount() = 11, so index 10; disabling gives getItemCount() = 10,
        // the same index.
        if (enabled)
          notifyItemInserted(getItemCount() - 1);
        else
          notifyItemRemoved(getItemCount());
      }
    }

    @Override
    public int getItemCount() {
      int n = getWrappedItemCount();
      return n + (loadingEnabled ? 1 : 0);
    }

    private int getWrappedItemCount() {
      return wrappedAdapter != null ? wrappedAdapter.getItemCount(): 0;
    }
    
    public RecyclerView.Adapter getWrappedAdapter() {
      return wrappedAdapter;
    }
    
    /**
     * Positions are passed on unchanged, because the wrapped rows come first and keep their
     * indexes in the wrapper.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
      public void onChanged() {
        LoadingAdapterWrapper.this.notifyDataSetChanged();
      };
      public void onItemRangeChanged(int positionStart, int itemCount) {
        LoadingAdapterWrapper.this.notifyItemRangeChanged(positionStart, itemCount);
      };
      public void onItemRangeInserted(int positionStart, int itemCount) {
        LoadingAdapterWrapper.this.notifyItemRangeInserted(positionStart, itemCount);
      };
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        LoadingAdapterWrapper.this.notifyItemRangeRemoved(positionStart, itemCount);
      };
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // A move is reported as a change over the whole span it touches. Moving 1 item from 2 to 5
        // marks positions 2 through 5 changed (start 2, count 3 + 1 = 4).
        LoadingAdapterWrapper.this.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + itemCount);
      };
    };
  }

  // ------------------------------------------------------------------------------------
  // ScrollPosition
  // ------------------------------------------------------------------------------------
  public static class ScrollPosition {
    
    /**
     * position is an adapter position. offset is the pixel top (vertical) or left (horizontal) of
     * that row's view.
     */
    public int position = 0;
    public int offset = 0;
    
    public void setPosition(int pos) {
      position = pos;
    }

    public void setPositionAndOffset(int pos, int offset) {
      this.position = pos;
      this.offset = offset;
    }
    
    @Override
    public String toString() {
      return com.google.common.base.MoreObjects.toStringHelper(this).add("position", position).add("offset", offset).toString();
    }
  }
  
  /**
   * Shared with the scroll listener, which overwrites its fields. After setScrollPosition this is
   * the caller's own object, so the caller sees later updates.
   */
  private ScrollPosition scrollPosition = new ScrollPosition();

  public AdaptedRecyclerView(Context context) {
    super(context);
    initScrollListener();
  }
  
  public AdaptedRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initScrollListener();
  }

  public AdaptedRecyclerView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
    initScrollListener();
  }

  /**
   * Each onScrolled records the row at child index 0 and its edge, so setAdapter and swapAdapter
   * can return to the same spot.
   */
  private void initScrollListener() {
    super.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With no attached children nothing is recorded, and the last saved position is kept.
        View currentTopView = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (currentTopView != null) {
          int position = llm.getPosition(currentTopView);
          // The edge is read on the layout's scrolling axis, the same axis
          // scrollToPositionWithOffset applies it along.
          int offset = (llm.getOrientation() == LinearLayoutManager.VERTICAL) ? currentTopView.getTop() : currentTopView.getLeft();
          scrollPosition.setPositionAndOffset(position, offset);
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recycleview, int newState) {
      }
    });
  }


  /**
   * The position saved before the adapter changed is restored. If the new adapter has fewer rows,
   * the layout manager gets a position that may not exist.
   */
  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    super.setAdapter(adapter);
    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset);
  }

  @Override
  public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
    super.swapAdapter(adapter, removeAndRecycleExistingViews);
    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset);
  }
  
  /**
   * Only the position is updated. The offset saved earlier stays, so a later setAdapter restores
   * this position with that older offset.
   */
  @Override
  public void scrollToPosition(int position) {
    super.scrollToPosition(position);
    scrollPosition.setPosition(position);
  }

  @Override
  public void smoothScrollToPosition(int position) {
    super.smoothScrollToPosition(position);
    scrollPosition.setPosition(position);
  }
  
  /**
   * scrollDirection: 0 undecided, 1 horizontal, 2 vertical, fixed on the first move of a gesture
   * that passes the threshold.
   */
  private int scrollDirection, touchStartX, touchStartY;
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When detection is off, touches are handled only by RecyclerView's own logic.
    if (!horizontalScrollDetection)
      return super.onInterceptTouchEvent(ev);
    
    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      scrollDirection = 0;
      // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
      touchStartX = (int) (ev.getX() + 0.5f);
      touchStartY = (int) (ev.getY() + 0.5f);
      break;

    case MotionEvent.ACTION_MOVE:
      int x = (int) (ev.getX() + 0.5f);
      int y = (int) (ev.getY() + 0.5f);
      int dx = Math.abs(x - touchStartX);
      int dy = Math.abs(y - touchStartY);
      // The direction is fixed once the finger moves more than 5 pixels from the down point. dx 4,
      // dy 3 gives exactly 5 and stays undecided. dx 6, dy 2 gives about 6.3, and since dx > dy it
      // becomes horizontal (1).
      if (scrollDirection == 0 && Math.sqrt(dx * dx + dy * dy) > 5d)
        scrollDirection = dy > dx ? 2 : 1;
      // For a horizontal gesture the list declines to intercept, so the move events go on to the
      // child row.
      if (scrollDirection == 1)
        return false;
      break;

    case MotionEvent.ACTION_UP:
      scrollDirection = 0;
      touchStartX = touchStartY = 0;
      break;
    }
    return super.onInterceptTouchEvent(ev);
  }
  
  /**
   * super.scrollToPosition is used so the override does not overwrite sp.position. Then sp
   * replaces the stored object, and its offset is used at the next setAdapter or swapAdapter.
   */
  public void setScrollPosition(ScrollPosition sp) {
    super.scrollToPosition(sp.position);
    scrollPosition = sp;
  }
  
  private boolean horizontalScrollDetection;
  // the older pages' names for the adapter and for the holder shown at a position
  public ListAdapter getListAdapter() {
    return (ListAdapter) getAdapter();
  }

  /**
   * These three methods return the same result. findViewHolderForAdapterPosition gives null when
   * no holder for that position is laid out.
   */
  public RecyclerView.ViewHolder findViewHolder(int position) {
    return findHolderAt(position);
  }

  public RecyclerView.ViewHolder getViewHolderAt(int position) {
    return findHolderAt(position);
  }

  public RecyclerView.ViewHolder findHolderAt(int position) {
    return findViewHolderForAdapterPosition(position);
  }

  /**
   * Read by onInterceptTouchEvent on each touch event, so it can be changed at any time.
   */
  public void setHorizontalScrollDetection(boolean enable) {
    horizontalScrollDetection = enable;
  }

  // ------------------------------------------------------------------------------------
  // ListAdapter
  // ------------------------------------------------------------------------------------
  private static abstract class FragmentContextAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Both are weak references. getContext() and getFragment() can return null once the referent
     * is collected, and getResources() then throws a NullPointerException.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<Fragment> fragmentRef;

    /**
     * fragment.getActivity() is read once, here. A fragment not yet attached gives a null context.
     */
    public FragmentContextAdapter(Fragment fragment) {
      this(fragment.getActivity(), fragment);
    }
  
    public FragmentContextAdapter(Context context) {
      this(context, null);
    }
  
    FragmentContextAdapter(Context context, Fragment fragment) {
      contextRef = new WeakReference<Context>(context);
      fragmentRef = new WeakReference<Fragment>(fragment);
    }
    
    public View inflate(ViewGroup parent, int layout) {
      return inflate(parent.getContext(), parent, layout);
    }

    /**
     * attachToRoot is false. The parent supplies layout params and RecyclerView adds the view
     * itself.
     */
    public View inflate(Context context, ViewGroup parent, int layout) {
      return LayoutInflater.from(context).inflate(layout, parent, false);
    }
    
    public String getString(int res) {
      return getContext().getString(res);
    }

    public String getString(int res, Object... args) {
      return getContext().getString(res, args);
    }

    /**
     * The cast is unchecked. A wrong type parameter fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <S extends Fragment> S getFragment() {
      return (S) fragmentRef.get();
    }

    public Context getContext() {
      return contextRef.get();
    }

    public Resources getResources() {
      return contextRef.get().getResources();
    }

    // the older pages' names for inflate, getContext and getString
    public View inflate2(ViewGroup parent, int layout) {
      return inflate(parent, layout);
    }

    public Context getContext2() {
      return getContext();
    }

    public String getString2(int res) {
      return getString(res);
    }

    // an older adapter builds and binds its rows in createRow and bindRow
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
      return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
      bindRow(holder, position);
    }

    /**
     * Returns null unless overridden, so a subclass must override either this or
     * onCreateViewHolder.
     */
    public VH createRow(ViewGroup parent, int viewType) {
      return null;
    }

    public void bindRow(VH holder, int position) {
    }

    public Resources getResources2() {
      return getResources();
    }

    public void notifyDataChanged() {
      notifyDataSetChanged();
    }
  }
  
  /**
   * The shown mutators change the list first and then send the matching RecyclerView notification.
   * Holders must extend ItemViewHolder.
   */
  public static abstract class ListAdapter<T, VH extends ItemViewHolder> extends FragmentContextAdapter<VH> {

    /**
     * The caller's list is held, not copied. getItems() returns the same list, and changes made
     * through it send no notification.
     */
    private final List<T> items;
    
    public ListAdapter(Fragment fragment, List<T> items) {
      this(fragment.getActivity(), fragment, items);
    }
  
    public ListAdapter(Context context, List<T> items) {
      this(context, null, items);
    }
    
    ListAdapter(Context context, Fragment fragment, List<T> items) {
      super(context, fragment);
      this.items = items;
    }
    
    @Override
    public int getItemCount() {
      return items.size();
    }
    
    public int indexOf(T item) {
      return items.indexOf(item);
    }
    
    public void set(int pos, T item) {
      items.set(pos, item);
      notifyItemChanged(pos);
    }
    
    /**
     * Besides the insert, the rows after it are refreshed. With 5 items, add(2, x) makes 6 and
     * marks positions 3 to 5 changed (start 3, count 6 - 2 - 1 = 3).
     */
    public void add(int pos, T item) {
      items.add(pos, item);
      notifyItemInserted(pos);
      notifyItemRangeChanged(pos + 1, items.size() - pos - 1); // items after the insertion point moved
    }
    
    public void add(T item) {
      int pos = items.size();
      items.add(item);
      notifyItemInserted(pos);
    }
    
    /**
     * pos is read before the add, so it is the index of the first new row. Nothing is notified
     * when addAll leaves the list unchanged, for example for an empty collection.
     */
    public void addAll(Collection<? extends T> newItems) {
      int pos = items.size();
      if (items.addAll(newItems))
        notifyItemRangeInserted(pos, newItems.size());
    }
    
    /**
     * The int overload of List.remove is used, so pos is an index. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public void removeAt(int pos) {
      if (items.remove(pos) != null)
        notifyItemRemoved(pos);
    }

    public void removeItem(T item) {
      remove(item);
    }

    /**
     * Only the first element equal to item is removed. An item not found is ignored.
     */
    public void remove(T item) {
      int pos = items.indexOf(item);
      if (pos >= 0)
        removeAt(pos);
    }

    public void clear() {
      items.clear();
      notifyDataSetChanged();
    }
    
    public boolean isEmpty() {
      return items.isEmpty();
    }
    
    /**
     * Collections.sort is stable, so rows that compare equal keep their order. The whole list is
     * redrawn because any row may have moved.
     */
    public void sort(Comparator<? super T> c) {
      Collections.sort(items, c);
      notifyDataSetChanged();
    }
    
    public T get(int pos) {
      return items.get(pos);
    }

    public T getItem(int pos) {
      return get(pos);
    }
    
    public List<T> getItems() {
      return items;
    }

    // the older pages' names for get, addAll and isEmpty; setItems replaces the rows
    public T get2(int pos) {
      return get(pos);
    }

    public void addAll2(Collection<? extends T> newItems) {
      addAll(newItems);
    }

    public boolean isEmpty2() {
      return isEmpty();
    }

    public int indexOf2(T item) {
      return indexOf(item);
    }

    /**
     * The list passed to the constructor is cleared and refilled, so that list is the one changed.
     */
    public void setItems(Collection<? extends T> newItems) {
      items.clear();
      items.addAll(newItems);
      notifyDataSetChanged();
    }

    // tells the list that an item moved; the caller has moved it in the items already
    public void move(int fromPosition, int toPosition) {
      notifyItemMoved(fromPosition, toPosition);
    }
  }

  public static class BaseViewHolder extends ItemViewHolder {
    public BaseViewHolder(View view) {
      super(view);
    }
  }
  
  /**
   * Requires a LinearLayoutManager, which getOrientation and isReverseLayout check on each call.
   */
  public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Read only by SectionDividerItemDecoration through getMargins(). This class's own drawing
     * spans the full padded width.
     */
    private ViewGroup.MarginLayoutParams margins;

    public DividerItemDecoration(Context context) {
      this(context, R.drawable.divider, 0);
    }
    
    public DividerItemDecoration(Context context, ViewGroup.MarginLayoutParams margins) {
      this(context, R.drawable.divider, margins);
    }
    
    public DividerItemDecoration(Context context, int left) {
      this(context, R.drawable.divider, left);
    }
    
    /**
     * margins may be null here. SectionDividerItemDecoration then uses zero margins.
     */
    public DividerItemDecoration(Context ctx, int idDrawableRes, ViewGroup.MarginLayoutParams margins) {
      divider = ctx.getResources().getDrawable(idDrawableRes);
      this.margins = margins;
    }
    
    /**
     * Only leftMargin is set, converted from dp to pixels. The other margins stay 0.
     */
    public DividerItemDecoration(Context ctx, int idDrawableRes, int left) {
      divider = ctx.getResources().getDrawable(idDrawableRes);
      margins = new ViewGroup.MarginLayoutParams(0, 0);
      // left is passed through ViewUtils.dpToPixels before being stored as leftMargin.
      margins.leftMargin = ViewUtils.dpToPixels((float) left);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      // Views for which parent.getChildAdapterPosition(view) is 0 get no extra space. Every other view reserves the
      // divider's thickness above it (vertical) or to its left (horizontal).
      if (divider != null && parent.getChildAdapterPosition(view) >= 1) {
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL)
          outRect.top = divider.getIntrinsicHeight();
        else
          outRect.left = divider.getIntrinsicWidth();
      }
    }
    
    /**
     * Each attached child after index 0 gets a divider in the gap getItemOffsets reserved at its
     * leading edge. Then one more divider is drawn past the last row.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
      if (divider == null) {
        super.onDrawOver(c, parent);
        return;
      }

      // Only the cross-axis bounds are fixed here: left and right for vertical, top and bottom for
      // horizontal. The loop sets the other two for each child.
      int left = 0, right = 0, top = 0, bottom = 0, orientation = getOrientation(parent), childCount = parent.getChildCount();
      boolean isReverse = isReverseLayout(parent);
      int dividerSize = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicHeight(); // assume divider is horizontal all the time
      if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
      }
      else {
        top = parent.getPaddingTop();
        bottom = parent.getHeight() - parent.getPaddingBottom();
      }

      // draw standard dividers
      for (int i = 1; i < childCount; i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        
        if (orientation == LinearLayoutManager.VERTICAL) {
          // In a reversed layout the divider sits at the child's bottom (or right) edge instead of
          // its top (or left).
          if (isReverse) {
            bottom = child.getBottom() - lp.bottomMargin;
            top = bottom - dividerSize;
          }
          else {
            top = child.getTop() - lp.topMargin;
            bottom = top + dividerSize;
          }
        }
        else {
          if (isReverse) {
            right = child.getRight() - lp.rightMargin;
            left = right - dividerSize;
          }
          else {
            left = child.getLeft() - lp.leftMargin;
            right = left + dividerSize;
          }
        }

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }

      // draw bottom
      if (childCount > 0) {  
        // In a reversed layout child 0 is taken as the last row.
        int i = isReverse ? 0 : childCount - 1;
        View child = parent.getChildAt(i);
        int pos = parent.getLayoutManager().getPosition(child);
        // Integer.MAX_VALUE is the loading row's type from LoadingAdapterWrapper, so no closing
        // divider is drawn under the spinner. This reads getAdapter(), so an adapter must be set
        // once children exist.
        if (parent.getAdapter().getItemViewType(pos) != Integer.MAX_VALUE) {
          RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
          if (orientation == LinearLayoutManager.VERTICAL) {
            if (isReverse) {
              bottom = child.getBottom() - lp.bottomMargin;
              top = bottom - dividerSize;
            }
            else {
              top = child.getBottom() + lp.bottomMargin;
              bottom = top + dividerSize;
            }
          }
          else {
            if (isReverse) {
              right = child.getRight() - lp.rightMargin;
              left = right - dividerSize;
            }
            else {
              left = child.getRight() + lp.rightMargin;
              right = left + dividerSize;
            }
          }
          divider.setBounds(left, top, right, bottom);
          divider.draw(c);
        }
      }
    }
    
    ViewGroup.MarginLayoutParams getMargins() {
      return margins;
    }
    
    Drawable getDivider() {
      return divider;
    }
    
    /**
     * Throws IllegalStateException for any other layout manager, including none.
     */
    int getOrientation(RecyclerView parent) {
      if (!(parent.getLayoutManager() instanceof LinearLayoutManager))
        throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
      return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }
    
    boolean isReverseLayout(RecyclerView parent) {
      if (!(parent.getLayoutManager() instanceof LinearLayoutManager))
        throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
      return ((LinearLayoutManager) parent.getLayoutManager()).getReverseLayout();
    }
  }
  
  /**
   * Only vertical layouts are drawn. Its adapter must be a SectionedAdapter, either directly or
   * inside a LoadingAdapterWrapper.
   */
  public static class SectionDividerItemDecoration extends DividerItemDecoration {

    public SectionDividerItemDecoration(Context context, int left) {
      super(context, left);
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // The superclass already sets these offsets, so this repeats the same values.
      super.getItemOffsets(outRect, view, parent, state);
      if (getDivider() != null && parent.getChildAdapterPosition(view) >= 1) {
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL)
          outRect.top = getDivider().getIntrinsicHeight();
        else
          outRect.left = getDivider().getIntrinsicWidth();
      }
    }
    
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
      Drawable divider = getDivider();
      // With no adapter, drawing falls back to the superclass, which draws a divider above each
      // row.
      if (divider == null || parent.getAdapter() == null) {
        super.onDrawOver(c, parent);
        return;
      }

      // The unchecked cast throws ClassCastException if the adapter, or the adapter inside the
      // wrapper, is not a SectionedAdapter.
      @SuppressWarnings("unchecked")
      SectionedAdapter<Object, Object, ViewHolder, ViewHolder> adapter = (SectionedAdapter<Object, Object, ViewHolder, ViewHolder>) (parent.getAdapter() instanceof LoadingAdapterWrapper ? 
                                           ((LoadingAdapterWrapper) parent.getAdapter()).getWrappedAdapter() : parent.getAdapter());
      int left = 0, right = 0, top = 0, bottom = 0, orientation = getOrientation(parent), childCount = parent.getChildCount();
      int dividerSize = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicHeight(); // assume divider is horizontal all the time

      if (orientation != LinearLayoutManager.VERTICAL)
        throw new IllegalStateException("Horizontal not implemented yet.");

      // Standard dividers are inset by the left and right margins. The closing divider below
      // ignores the margins and spans the full padded width.
      MarginLayoutParams margins = getMargins() != null ? getMargins() : new MarginLayoutParams(0, 0);
      left = parent.getPaddingLeft() + margins.leftMargin;
      right = parent.getWidth() - parent.getPaddingRight() - margins.rightMargin;

      // draw standard dividers
      for (int i = 1; i < childCount; i++) {
        View child = parent.getChildAt(i);
        int pos = parent.getLayoutManager().getPosition(child);
        
        // No divider is drawn right under a section header. With headers at 0 and 3, the child at
        // position 4 is skipped because 3 is a header, while the header at 3 gets a divider above
        // it because 2 is not.
        if (!adapter.isSectionHeader(pos-1)) {
          RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();          
          top = child.getTop() - lp.topMargin;
          bottom = top + dividerSize;
          divider.setBounds(left, top, right, bottom);
          divider.draw(c);
        }
      }
      
      // draw bottom
      if (childCount > 0) {
        View child = parent.getChildAt(childCount-1);
        int pos = parent.getLayoutManager().getPosition(child);
        // Skips the closing divider when the last row is the LoadingAdapterWrapper's loading row.
        if (parent.getAdapter().getItemViewType(pos) != Integer.MAX_VALUE) {
          RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
          top = child.getTop() + child.getHeight() + lp.bottomMargin;
          bottom = top + dividerSize;
          divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
          divider.draw(c);
        }
      }
    }
  }

  /**
   * The older sectioned adapter: a header row for each section, then its cells.
   */
  @SuppressWarnings("unchecked")
  public static abstract class SectionAdapter<HVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> extends SectionedAdapter<Object, Object, HVH, CVH> {

    /**
     * The lists are cast without checks. items must hold one list per section, in the same order
     * as sections.
     */
    public SectionAdapter(Fragment fragment, List<?> sections, List<?> items) {
      super(fragment, (List<Object>) sections, (List<List<Object>>) items);
    }

    public abstract HVH createHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract void bindHeaderViewHolder(HVH holder, int section);
    public abstract CVH createCellViewHolder(ViewGroup parent, int viewType);
    public abstract void bindCellViewHolder(CVH holder, int section, int position);

    /**
     * These overrides pass each SectionedAdapter callback to the matching abstract method, casting
     * the holder to HVH or CVH.
     */
    @Override
    public HVH onCreateSectionViewHolder(ViewGroup parent, int viewType) {
      return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int section) {
      bindHeaderViewHolder((HVH) holder, section);
    }

    @Override
    public CVH onCreateItemViewHolder(ViewGroup parent, int viewType) {
      return createCellViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int pos) {
      bindCellViewHolder((CVH) holder, section, pos);
    }
  }

  // ------------------------------------------------------------------------------------
  // SectionedAdapter
  // ------------------------------------------------------------------------------------
  public static abstract class SectionedAdapter<S, T, GVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder> extends FragmentContextAdapter<RecyclerView.ViewHolder> {
    
    /**
     * sections and items are the caller's lists, held and changed in place. items.get(i) must
     * exist for every section index i.
     */
    private List<S> sections;
    private List<List<T>> items;
    /**
     * The adapter position of each section's header. With sections of 2 and 3 cells the offsets
     * are [0, 3], and the cells sit at 1, 2 and 4, 5, 6.
     */
    private List<Integer> offsets = new ArrayList<Integer>();
    
    public SectionedAdapter(Fragment fragment, List<S> sections, List<List<T>> items) {
      this(fragment.getActivity(), fragment, sections, items);
    }

    SectionedAdapter(Context context, Fragment fragment, List<S> sections, List<List<T>> items) {
      super(context, fragment);
      this.sections = sections;
      this.items = items;
      updateOffsets();
      // This adapter observes itself, so each notifyDataSetChanged also rebuilds offsets. Range
      // notifications do not trigger it.
      registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        public void onChanged() {
          super.onChanged();
          updateOffsets();
        }
      });
    }
    
    /**
     * Each section takes one header row plus its cells, so the next header starts size + 1 rows
     * later.
     */
    private void updateOffsets() {
      offsets.clear();
      for (int i = 0, len = sections.size(), pos = 0; i < len; i++) {
        offsets.add(pos);
        pos += items.get(i).size() + 1;
      }
    }

    /**
     * An unchecked cast to S. A wrong type surfaces later, where the section is read as S.
     */
    @SuppressWarnings("unchecked")
    public void addSection(Object section) {
      addSection((S) section, new ArrayList<T>());
    }
    
    /**
     * A section already present, by equals, is ignored together with its newItems.
     */
    public void addSection(S section, List<T> newItems) {
      if (!sections.contains(section)) {
        sections.add(section);
        items.add(newItems);
        notifyDataSetChanged();
      }
    }
    
    /**
     * s ends up one past the section's last cell, which is where the new cells go. With sections
     * of 2 and 3, addItems(0, two items) inserts at 3 and 4. A section index out of range does
     * nothing.
     */
    public void addItems(int section, List<T> newItems) {
      int len = sections.size();
      for (int i = 0, s = 0; i < len; i++) {
        s += (items.get(i).size() + 1);
        if (i == section) {
          items.get(section).addAll(newItems);
          updateOffsets();
          notifyItemRangeInserted(s, newItems.size());
          break;
        }
      }
    }
    
    /**
     * Reads offsets, so it is current only after updateOffsets has run for the latest change.
     */
    public boolean isSectionHeader(int pos) {
      return offsets.contains(pos);
    }

    public S getSection(int section) {
      return sections.get(section);
    }
    
    public int getSectionCount() {
      return sections.size();
    }
    
    public T getItem(int section, int pos) {
      return items.get(section).get(pos);
    }
    
    public int getItemCount(int section) {
      return items.get(section).size();
    }
    
    public int getSectionViewType(int section) {
      return 0;
    }
    
    public int getItemViewType(int section, int pos) {
      return 0;
    }

    public abstract GVH onCreateSectionViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindSectionViewHolder(ViewHolder holder, int section);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindItemViewHolder(ViewHolder holder, int section, int pos);
    
    /**
     * One row per section header plus every cell. With sections of 2 and 3 cells this is 2 + 5 =
     * 7.
     */
    @Override
    public int getItemCount() {
      int n = sections.size();
      for (List<T> item : items)
        n += item.size();
      return n;
    }
    
    /**
     * Cell types are shifted up by 1024 so onCreateViewHolder can tell them from header types.
     * Header types must stay below 1024.
     */
    @Override
    public int getItemViewType(int position) {
      for (int i = 0, len = sections.size(), p = 0; i < len; i++) {
        int n = items.get(i).size();
        // p++ moves p past the header, so the cell test that follows covers the n rows after it.
        // For position 5 with sections of 2 and 3 cells: section 0 fails, p becomes 3; in section
        // 1 the header is at 3, p becomes 4, and 5 is cell 1.
        if (position == p++)
          return getSectionViewType(i);
        else if (position >= p && position < p + n)
          return getItemViewType(i, position - p++) + 1024;
        p += n;
      }
      // Positions past the last section get type 0, the same as a default header.
      return 0;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Subtracting 1024 restores the cell type that getItemViewType(section, pos) returned.
      return viewType >= 1024 ? onCreateItemViewHolder(parent, viewType - 1024) : onCreateSectionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The same walk as getItemViewType, with n counting the header row too. A position past the
      // last section binds nothing.
      for (int i = 0, len = sections.size(), p = 0; i < len; i++) {
        int n = items.get(i).size() + 1;
        if (position == p++) {
          onBindSectionViewHolder(holder, i);
          break;
        }
        else if (position >= p && position < p + n - 1) {
          onBindItemViewHolder(holder, i, position - p++);
          break;
        }
        p += n-1;
      }      
    }
  }
}
