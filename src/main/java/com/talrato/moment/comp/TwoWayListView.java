/*
 * Lays an adapter's item views out in a horizontal row. The position is two numbers, firstPosition
 * and firstLeft; scrolling and layout change them and rebuild only the children in sight. Each
 * rebuild passes every current child through the active map, so each position gets its own view
 * back. Views left over go to per-type scrap queues for other positions. Item widths are measured
 * once and cached in widths until the data changes; they feed the layout and the scroll offset and
 * range. Touch moves firstLeft directly, and a fling feeds OverScroller deltas into the same path
 * frame by frame.
 */
package com.talrato.moment.comp;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.talrato.moment.R;

import java.util.ArrayDeque;

/**
 * A list that lays its adapter's views out in a row, itemMargin apart, and scrolls sideways: by
 * touch, flung, or by code (a positive distance brings the earlier items into sight). Only the
 * views in sight are made; a view that leaves is used again. A tap or a long press tells the
 * AdapterView's item listeners, and a scroll listener hears the scroll's state and each layout.
 */
public class TwoWayListView extends AdapterView<ListAdapter> {
	public interface OnScrollListener extends ScrollStateListener {
	}

	/**
	 * The values handed to ScrollStateListener.onScrollStateChanged.
	 */
	public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_TOUCH_SCROLL = 1, SCROLL_STATE_FLING = 2;

	private ListAdapter adapter;
	private ScrollStateListener scrollListener;
	private int itemMargin;
	/**
	 * firstLeft is the left edge of the item at firstPosition, relative to the left padding; after
	 * normalize it is zero or negative.
	 */
	private int firstPosition, firstLeft;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Measured width of each position without the margin; a missing entry reads as -1, meaning not
	 * yet measured.
	 */
	private final SparseIntArray widths = new SparseIntArray();
	/**
	 * Views ready for reuse, one queue for each adapter view type.
	 */
	private final SparseArray<ArrayDeque<View>> scrap = new SparseArray<ArrayDeque<View>>();
	/**
	 * Filled only during layoutChildren: the views shown before the rebuild, keyed by their
	 * position.
	 */
	private final SparseArray<View> active = new SparseArray<View>();

	private final int touchSlop, minFling, maxFling;
	private final OverScroller scroller;
	private VelocityTracker velocity;
	private float downX, downY, lastX;
	private boolean dragged, longPressed;
	private int lastFlingX;

	/**
	 * Changed data may change any item's width, so the width cache is dropped before the new
	 * layout.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			widths.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Posted on ACTION_DOWN and removed by a drag, up or cancel. If it runs, longPressed makes the
	 * later moves do nothing and the up give no click.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			int position = pointToPosition((int) downX, (int) downY);
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (position >= 0 && listener != null) {
				View child = getChildAt(position - firstPosition);
				if (listener.onItemLongClick(TwoWayListView.this, child, position, adapter.getItemId(position))) performHapticFeedback(0);
			}
		}
	};

	/**
	 * Moves the row by the scroller's change since the last frame. It stops when a frame no longer
	 * changes the offset, meaning normalize held the row at an end. The first frame is exempt,
	 * because its x can still equal the start.
	 */
	private final Runnable fling = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				setScrollState(SCROLL_STATE_IDLE);
				return;
			}
			int x = scroller.getCurrX();
			int before = computeHorizontalScrollOffset();
			trackMotionScroll(x - lastFlingX);
			lastFlingX = x;
			if (before == computeHorizontalScrollOffset() && x != scroller.getStartX()) {
				scroller.forceFinished(true);
				setScrollState(SCROLL_STATE_IDLE);
			} else {
				postOnAnimation(this);
			}
		}
	};

	public TwoWayListView(Context context) {
		this(context, null);
	}

	public TwoWayListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		// A ViewGroup skips its own drawing by default; this turns that off.
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	public ListAdapter getDataAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Views and widths from the old adapter are of no use to the new one, so every cache is
		// emptied and the row restarts at position 0.
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		removeAllViewsInLayout();
		active.clear();
		scrap.clear();
		widths.clear();
		firstPosition = firstLeft = 0;
		requestLayout();
		invalidate();
	}

	/** Lays the adapter's views out again (their count and widths as the adapter now has them). */
	public void refresh() {
		widths.clear();
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		requestLayout();
	}

	public void setOnScrollListener(ScrollStateListener listener) {
		scrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/** Shows the item of the position first, offset from the list's left by the distance. */
	public void setSelectionFromOffset(int position, int offset) {
		// With no items the clamp gives max(0, -1) = 0. An offset that would leave a gap at either
		// end is corrected by normalize at the next layout.
		firstPosition = Math.max(0, Math.min(position, getCount() - 1));
		firstLeft = offset;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// Children always run contiguously from firstPosition, so with no children this gives
		// firstPosition - 1.
		return firstPosition + getChildCount() - 1;
	}

	@Override
	public int getPositionForView(View view) {
		View child = view;
		// Climbs from a nested view up to the direct child of this list, whose child index gives
		// the position.
		while (child != null && child.getParent() != this) {
			child = child.getParent() instanceof View ? (View) child.getParent() : null;
		}
		int index = child == null ? -1 : indexOfChild(child);
		return index < 0 ? INVALID_POSITION : firstPosition + index;
	}

	/** The position of the item shown at the point, or INVALID_POSITION. */
	public int pointToPosition(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) return firstPosition + i;
		}
		return INVALID_POSITION;
	}

	/** Scrolls by the distance; a positive one moves the items right, bringing earlier ones in. */
	public void scrollHorizontallyBy(int distance) {
		trackMotionScroll(distance);
	}

	public void scrollByDistance(int distance) {
		trackMotionScroll(distance);
	}

	/**
	 * Does nothing before the first layout or with no items. Going past an end is undone by
	 * normalize: at position 0 with firstLeft 0, a delta of +50 is set back to 0.
	 */
	private void trackMotionScroll(int delta) {
		if (getCount() == 0 || getWidth() == 0) return;
		firstLeft += delta;
		layoutChildren();
		invalidate();
	}

	private void setScrollState(int state) {
		// Listeners hear only real changes, not repeats of the same state.
		if (scrollState == state) return;
		scrollState = state;
		if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
	}

	/* ----- measuring and laying out ----- */

	private int available() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** The item's view, measured: the one that showed it last, when it is laid out anew. */
	private View obtainView(int position, boolean layingOut) {
		int type = adapter.getItemViewType(position);
		View convert = layingOut ? active.get(position) : null;
		// Each view carries its view type in a tag; a view kept for this position is reused only
		// if its type still matches.
		if (convert != null && !Integer.valueOf(type).equals(convert.getTag(R.id.item_view_type))) convert = null;
		if (convert != null) active.remove(position);
		else if (type >= 0 && scrap.get(type) != null) convert = scrap.get(type).poll();
		View view = adapter.getView(position, convert, this);
		// The adapter made a new view instead of filling the one offered, so that one goes back to
		// scrap.
		if (convert != null && convert != view) recycle(convert);
		view.setTag(R.id.item_view_type, type);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) view.setLayoutParams(generateDefaultLayoutParams());
		int height = getHeight() > 0 ? getHeight() - getPaddingTop() - getPaddingBottom() : 0;
		lp = view.getLayoutParams();
		// A fixed width is exact, and MATCH_PARENT fills the inner width once that is known.
		// Anything else is measured without a limit.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: lp.width == LayoutParams.MATCH_PARENT && available() > 0 ? MeasureSpec.makeMeasureSpec(available(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The height follows the same pattern, limited by the inner height once the list has one:
		// exact for MATCH_PARENT, at most that height otherwise.
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: height <= 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		view.measure(widthSpec, heightSpec);
		widths.put(position, view.getMeasuredWidth());
		return view;
	}

	private void recycle(View view) {
		Object type = view.getTag(R.id.item_view_type);
		if (!(type instanceof Integer) || (Integer) type < 0) return;
		if (scrap.get((Integer) type) == null) scrap.put((Integer) type, new ArrayDeque<View>());
		scrap.get((Integer) type).add(view);
	}

	/**
	 * Returns the width plus one margin. Measuring an item not in sight takes a view and sends it
	 * straight back to scrap.
	 */
	private int widthOf(int position) {
		int width = widths.get(position, -1);
		if (width < 0) {
			View view = obtainView(position, false);
			width = view.getMeasuredWidth();
			recycle(view);
		}
		return width + itemMargin;
	}

	/** Keeps the row within its ends: no space before the first item nor after the last. */
	private void normalize() {
		int count = getCount();
		firstPosition = Math.max(0, Math.min(firstPosition, count - 1));
		while (firstLeft > 0 && firstPosition > 0) firstLeft -= widthOf(--firstPosition);
		while (firstPosition < count - 1 && firstLeft + widthOf(firstPosition) <= 0) firstLeft += widthOf(firstPosition++);
		// end starts one margin short, because no margin follows the last item. The loop stops
		// once the row reaches the right edge.
		int end = firstLeft - itemMargin;
		for (int p = firstPosition; p < count && end < available(); p++) end += widthOf(p);
		// The row ends before the right edge, so it is shifted right. Example: five items 100
		// wide, margin 10, width 300, at position 4 with firstLeft 0. Then end = 100, firstLeft
		// becomes 200, and stepping back gives position 2 at -20.
		if (end < available()) {
			firstLeft += available() - end;
			while (firstLeft > 0 && firstPosition > 0) firstLeft -= widthOf(--firstPosition);
		}
		// The whole row is shorter than the view, so it is pinned to the left.
		if (firstPosition == 0 && firstLeft > 0) firstLeft = 0;
	}

	private void layoutChildren() {
		// Old children are filed by position before removal, so obtainView can hand each position
		// its own view.
		for (int i = 0; i < getChildCount(); i++) active.put(firstPosition + i, getChildAt(i));
		removeAllViewsInLayout();
		int count = getCount();
		if (count > 0 && getWidth() > 0) {
			normalize();
			int x = getPaddingLeft() + firstLeft;
			// Adds items until the next left edge passes the right padding.
			for (int p = firstPosition; p < count && x < getWidth() - getPaddingRight(); p++) {
				View child = obtainView(p, true);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				x += child.getMeasuredWidth() + itemMargin;
			}
		}
		// Views whose positions left the screen are recycled.
		for (int i = 0; i < active.size(); i++) recycle(active.valueAt(i));
		active.clear();
		// Called after every layout, even with no items.
		if (scrollListener != null) scrollListener.onScroll(this, firstPosition, getChildCount(), count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Unless the height is exact, it is taken from the first item's measured height plus
		// padding.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			View first = obtainView(0, false);
			height = resolveSize(first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			recycle(first);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// Pixels scrolled past: the widths of all earlier items, margins included, plus the part
		// of the first item already off the left.
		int offset = -firstLeft;
		for (int p = 0; p < firstPosition; p++) offset += widthOf(p);
		return offset;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return available();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Total row length without the trailing margin. Three items 100 wide with margin 10 give
		// -10 + 330 = 320.
		int range = -itemMargin;
		for (int p = 0; p < getCount(); p++) range += widthOf(p);
		return Math.max(range, 0);
	}

	/* ----- touch ----- */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			// Takes the touch only while a fling is running, so the touch can stop it.
			return !scroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			// A horizontal move past the slop takes the gesture away from the child.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragged = true;
				lastX = event.getX();
				removeCallbacks(longPress);
				setScrollState(SCROLL_STATE_TOUCH_SCROLL);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, the touch is still consumed if the view is clickable, but it does
		// nothing.
		if (!isEnabled()) return isClickable() || isLongClickable();
		if (velocity == null) velocity = VelocityTracker.obtain();
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(fling);
			downX = lastX = event.getX();
			downY = event.getY();
			longPressed = false;
			// A touch during a fling continues as a drag: no long press is posted and the up gives
			// no click.
			dragged = scrollState == SCROLL_STATE_FLING;
			if (dragged) setScrollState(SCROLL_STATE_TOUCH_SCROLL);
			else postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (longPressed) return true;
			if (!dragged && Math.abs(event.getX() - downX) > touchSlop) {
				dragged = true;
				removeCallbacks(longPress);
				setScrollState(SCROLL_STATE_TOUCH_SCROLL);
			}
			// Moves by the finger's change since the last event; moving right is positive and
			// brings earlier items in.
			if (dragged) trackMotionScroll((int) (event.getX() - lastX));
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragged) {
				// Velocity is in pixels per second, capped at maxFling.
				velocity.computeCurrentVelocity(1000, maxFling);
				int vx = (int) velocity.getXVelocity();
				if (Math.abs(vx) > minFling) {
					lastFlingX = 0;
					// The fling starts at 0, so lastFlingX is reset. The wide bounds let the
					// list's own ends stop it instead.
					scroller.fling(0, 0, vx, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
					setScrollState(SCROLL_STATE_FLING);
					postOnAnimation(fling);
				} else {
					setScrollState(SCROLL_STATE_IDLE);
				}
			} else if (!longPressed) {
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				if (position >= 0) performItemClick(getChildAt(position - firstPosition), position, adapter.getItemId(position));
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			setScrollState(SCROLL_STATE_IDLE);
			endTouch();
			return true;
		default:
			return true;
		}
	}

	/**
	 * Releases the velocity tracker; onTouchEvent gets a new one on the next event.
	 */
	private void endTouch() {
		dragged = false;
		if (velocity != null) {
			velocity.recycle();
			velocity = null;
		}
	}
}
