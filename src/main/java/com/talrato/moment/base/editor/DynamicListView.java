/*
 * A horizontal list that lets the user drag a cell to reorder it. While a drag is active, each
 * move shifts dragRect by the finger's travel from downX and downY. The editor's overlay drawable
 * is moved to that rect and the dragged item is swapped in the adapter with its neighbour once it
 * passes that neighbour's left edge. Near either edge the list also scrolls itself. On release
 * finishDrag either resets the drag state or animates the overlay back into the cell's slot. The
 * drop is deferred while dropLockCount is nonzero. The drag fields are package-visible and shared
 * with the helper listeners and runnables built here.
 */
package com.talrato.moment.base.editor;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.comp.ScrollStateListener;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.util.BitmapUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class DynamicListView extends TwoWayListView {

	private static final String logTag = DynamicListView.class.getSimpleName();

	/**
	 * The three speed constants are in dp and are turned into pixels in init. EDGE_WIDTH_PX is
	 * used as raw pixels.
	 */
	private final int SCROLL_START_DP = 15; 	// 捲動速度起始值
	private final int SCROLL_EDGE_DP = 60;		// 依接近邊緣的程度增加的捲動速度
	private final int SCROLL_DELAY_MS = 150;	// 間隔多久觸發一次捲動
	private final int EDGE_WIDTH_PX = 80;		// 捲動區域的寬度

	private final int NO_ID = -1;
	private final int NO_POSITION = -1;
	private final float DRAG_SCALE = 1.1f; 		// 被抓物件的放大比率

	/**
	 * downX is moved to touchX after every swap, so the drag delta restarts from the new slot.
	 */
	int downX = -1; 		// 手指壓下去那一剎那的 x
	int downY = -1;

    private int upX = -1;
    private int upY = -1;

    /**
	 * touchX, touchY 是目的是要計算 dragRect 當前的狀態，
	 * 要先知道 delta 才可以從 originalRect 計算出 dragRect
	 */
	private int touchX = -1;
	private int touchY = -1;

	/**
	 * Cell (Item) 的 dragOffset 的位址，是需要被保存的。
	 */
	int dragOffsetX = 0;

	private int scrollStartPx = 0;
	private int scrollEdgePx = 0;

	private long prevItemId = NO_ID;
	/**
	 * Cells are tracked by adapter item id rather than by position; prevItemId and nextItemId are
	 * the ids beside the dragged one, and all three go back to NO_ID in resetDragState.
	 */
	long dragItemId = NO_ID;
	private long nextItemId = NO_ID;

	Object draggedItem;

	private int activePointerId = -1;

	/**
	 * {@code true} if the drop was deferred and has to be finished later.
	 */
	boolean dropPending = false;

	// Current bounds of the dragged cell's drawable.
	Rect dragRect;

	// Bounds of the dragged cell's drawable when the drag started.
	Rect originalRect;

	ListPosition initialPosition = new ListPosition();

	TalratoVideoEditor editor;

	private final static TypeEvaluator<Rect> RECT_EVALUATOR = new RectEvaluator();

	public DynamicListView(Context context) {
		super(context);
		init(context);
	}
	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		setOnScrollListener(scrollListener);
		setOnItemClickListener(itemClickListener);
		setOnItemLongClickListener(itemLongClickListener);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Example: at density 2.0, scrollStartPx is 30 and scrollEdgePx is 120.
		scrollStartPx = (int) (SCROLL_START_DP * metrics.density);
		scrollEdgePx = (int) (SCROLL_EDGE_DP * metrics.density);
	}

	public final void setEditor(TalratoVideoEditor editor) {
		this.editor = editor;
	}

	/**
	 * 建立被拖曳 cell 的放大截圖，並設定 originalRect 與 dragRect
	 */
	BitmapDrawable createDragDrawable(View view) {
		// Example: a 100 by 80 cell at left 200 gives a 110 by 88 rect whose left is 200 - (10 >>
		// 1) = 195. The scaled image stays centred on the cell.
		int width = (int) (view.getWidth() * DRAG_SCALE);
		int height = (int) (view.getHeight() * DRAG_SCALE);
		int left = view.getLeft() - (width - view.getWidth() >> 1);
		// The list's own top is added because the overlay is drawn by the parent editor, not by
		// this list.
		int top = getTop() + view.getTop() - (height - view.getHeight() >> 1);

		originalRect = new Rect(left, top, width + left, height + top);
		dragRect = new Rect(originalRect);

		Bitmap bitmap = BitmapUtil.fromView(view, DRAG_SCALE, DRAG_SCALE);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(dragRect);
		return drawable;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Each time a new adapter is set, the list is returned to the saved initialPosition.
		setSelectionFromOffset(initialPosition.position, initialPosition.offset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking drops the pointer-index bits, so multi-touch events match their base action.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			activePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			// An activePointerId of -1 means the last drag was finished or cancelled, so moves are
			// ignored until the next ACTION_DOWN.
			if (activePointerId == -1)
				break;

			int pointerIndex = event.findPointerIndex(activePointerId);

			// touchX 與 downX 之間就是「位移量」, 會用在畫面上 dragRect
			touchX = (int) event.getX(pointerIndex);
			touchY = (int) event.getY(pointerIndex);

			if (dragging) {
				int deltaX = touchX - downX;
				int deltaY = touchY - downY;

				// dragOffsetX is added to the finger's travel, so the rect keeps any offset
				// already stored for the cell.
				int dragLeft = deltaX + originalRect.left + dragOffsetX;
				int dragTop = deltaY + originalRect.top;

				dragRect.offsetTo(dragLeft, dragTop);

				editor.overlayDrawable.setBounds(dragRect);
				if (editor.cellDragDropListener != null)
					editor.cellDragDropListener.onDragMove(dragRect);

				swapWithNeighbor();
				nearScrollEdge = false;
				updateScrollEdgeState();

				editor.invalidate();

				// Returning false here skips super.onTouchEvent, so the list does not also scroll
				// with the finger while a cell is dragged.
				return false;
			}

			break;

		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();
			upY = (int) event.getY();

			finishDrag();

			break;

		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Only the release of the pointer that started the drag finishes it; lifting any other
			// finger is ignored.
			pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				upX = (int) event.getX(pointerIndex);
				upY = (int) event.getY(pointerIndex);
				finishDrag();
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	final void updateNeighborIds(long list_id) {

		// If the item's view is not on screen, position becomes NO_POSITION.
		View view = findViewForItemId(list_id);

		// 物件不見了
		int position = view == null ? NO_POSITION : getPositionForView(view);

		// 目前被選的 Clip 的前後一個 Id
		prevItemId = getListAdapter().getItemId(position - 1);
		// Example: the dragged item at position 3 makes prevItemId the id at 2 and nextItemId the
		// id at 4.
		nextItemId = getListAdapter().getItemId(position + 1);
	}

	public final View findViewForItemId(long itemId) {

		int size = getChildCount();
		int firstVisiblePosition = getFirstVisiblePosition();

		// Child i shows adapter position firstVisiblePosition + i, so items scrolled off screen
		// have no view and give null.
		for (int i = 0; i < size; ++i) {
	        View v = getChildAt(i);
	        if (getListAdapter().getItemId(firstVisiblePosition + i) == itemId)
	        	return v;
		}

		return null;
	}

	/**
	 * 結束拖曳的動作, 有三種可能: 動了 or 沒動 or 超出範圍.
	 */
	final void finishDrag()	{

		View view = findViewForItemId(dragItemId);

		// dropPending lets a later call complete a deferred drop even though dragging is already
		// false. That call reuses the upX and upY from the last release.
		if (dragging || dropPending) {

			if (view != null)
				view.setVisibility(View.VISIBLE);

			int dropPos = pointToPosition(upX, upY);

			// If the drop listener handles the drop and returns true, or the cell is no longer on
			// screen, everything is reset with no animation.
			if ((editor.cellDragDropListener != null && editor.cellDragDropListener.onDrop(draggedItem, dropPos, dragRect))
					|| view == null)
				resetDragState(view);
			else {
				// The cell stays hidden while the overlay animates into its slot.
				view.setVisibility(View.INVISIBLE);

				// The flags are cleared before the lock check, so a deferred drop leaves only
				// dropPending set.
				nearScrollEdge = false;
				dropPending = false;
				dragging = false;
				activePointerId = -1;

				// 鎖定中不能放下, 延後處理
				if (dropLockCount != 0) {
					// try again later
					dropPending = true;
				} else {
					// 1. get x, y of view
					dragRect.offsetTo(view.getLeft(), originalRect.top);

					// The overlay animates from its current bounds to the cell's current left at
					// the drag's original top, which is where the cell sits after any swaps.
					ObjectAnimator animator = ObjectAnimator.ofObject(editor.overlayDrawable, "bounds", RECT_EVALUATOR, dragRect);
					animator.addUpdateListener(new ReorderAnimatorUpdateListener(this));
					animator.addListener(new ReorderAnimatorListener(this, view));
					animator.start();
				}
			}
		} else
			cancelDrag();
	}

	private void cancelDrag() {

		// dropPending is not cleared here, so a deferred drop survives a cancel.
		View view = findViewForItemId(dragItemId);
			
		if (dragging)
			resetDragState(view);

		nearScrollEdge = false;

		dragging = false;
		activePointerId = -1;
	}

	void resetDragState(View view) {

		nextItemId = NO_ID;
		dragItemId = NO_ID;
		prevItemId = NO_ID;
		nearScrollEdge = false;
		dropPending = false;
		dragging = false;
		activePointerId = -1;

		if (view != null)
			view.setVisibility(View.VISIBLE);

		// With the overlay null, the editor's dispatchDraw stops drawing it; the invalidate below
		// removes the last frame of it.
		editor.overlayDrawable = null;
		setEnabled(true);

		editor.invalidate();
	}

	final void updateScrollEdgeState() {
		// The caller clears nearScrollEdge first, and this sets it to true only when a scroll
		// actually happened.
		nearScrollEdge = autoScrollIfNeeded(dragRect);
	}

	/**
	 * 當拖曳的物件靠近左右邊緣時捲動畫面，並延遲後再檢查一次。
	 * 回傳是否有捲動。
	 */
	private boolean autoScrollIfNeeded(Rect new_position) {

		boolean near_edge = false;

		// These are the scroll offset, the visible extent and the total range; offset + extent <
		// range means more content lies to the right.
		int cull_left = computeHorizontalScrollOffset();
		int cull_width = computeHorizontalScrollExtent();
		int cull_right = computeHorizontalScrollRange();

		Rect child_rect = new Rect();
		// Only the part of the list's hit rect that overlaps the dragged rect counts, and
		// intersect shrinks child_rect to that overlap.
		getHitRect(child_rect);

		// 必須要重疊的時候
		if (child_rect.intersect(new_position)) {
			// 看起來有用到「左緣」
			int gap_left = EDGE_WIDTH_PX - new_position.left;

			if (gap_left > 0 && cull_left > 0) {
				// Example: left 30 gives gap_left 50, and at density 2.0 the step is 30 + 120 * 50
				// / 80 = 105 px. The closer the rect is to the edge, the faster the scroll.
				int scroll_by = scrollStartPx + scrollEdgePx * gap_left / EDGE_WIDTH_PX;
				scrollHorizontallyBy(scroll_by);
				near_edge = true;

				// The posted runnable gets the same rect so the check can repeat after
				// SCROLL_DELAY_MS while the cell stays near the edge.
				postDelayed(new ScrollLeftRunnable(this, new_position), SCROLL_DELAY_MS);
			} else {
				// 看起來有用到「右緣」
				int gap_right = new_position.right - (getWidth() - EDGE_WIDTH_PX);
				// Are we beyond the right margin and can we scroll further
				if (gap_right > 0 && (cull_left + cull_width < cull_right)) {
					// This is the same formula as for the left edge but negated, so the list
					// scrolls the other way.
					int scroll_by = -(scrollStartPx + scrollEdgePx * gap_right / EDGE_WIDTH_PX);
					scrollHorizontallyBy(scroll_by);
					near_edge = true;

					postDelayed(new ScrollRightRunnable(this, new_position), SCROLL_DELAY_MS);
				}
			}
		}

		return near_edge;
	}

	/**
	 * 交換 (swapping) Clips 的動作, 將原 List 動起來.
	 */
	final void swapWithNeighbor() {

		Rect rect = new Rect();
		getHitRect(rect);

		if (rect.intersect(dragRect)) {

			// 拖曳位移量
			int dragDelta = touchX - downX;

			// pre_x is where the dragged cell's left edge would be now, using the same sum that
			// onTouchEvent uses for dragRect.
			int pre_x = originalRect.left + dragOffsetX + dragDelta;

			View prev_view = findViewForItemId(prevItemId);
			View drag_view = findViewForItemId(dragItemId);
			View next_view = findViewForItemId(nextItemId);

			// 比較 prev (next) 的左緣
			boolean past_prev = prev_view != null && (pre_x < prev_view.getLeft());
			// Example: with pre_x at 310 and the next cell's left at 300, past_next is true and
			// the cell swaps with that neighbour.
			boolean past_next = next_view != null && (pre_x > next_view.getLeft());

			if (drag_view != null && (past_prev || past_next)) {

				long swap_id = past_prev ? prevItemId : nextItemId;
				View swap_view = past_prev ? prev_view : next_view;

				// 這兩個 itemId 是原 List，需要在 Adapter 中作交換，再來刷新 List & View
				int this_item_position = getPositionForView(drag_view);
				int that_item_position;

				if (swap_view == null) {
					// 想辦法把前後二個的 ItemId 更正回來
					updateNeighborIds(dragItemId);
				} else {
					that_item_position = getPositionForView(swap_view);

					EditorAdapter adpt = (EditorAdapter) getListAdapter();

					List<Object> list = adpt.getItems();
					// The swap is made in the list returned by getItems, and notifyDataSetChanged
					// rebinds the views to the new order.
					Object temp_obj = list.get(this_item_position);

					// 交換
					list.set(this_item_position, list.get(that_item_position));
					list.set(that_item_position, temp_obj);

					adpt.notifyDataSetChanged();

					// 改變 DownX, 為了讓 touch 事件保持一致性
					int old_left = swap_view.getLeft();
					downX = touchX;

					drag_view.setVisibility(View.VISIBLE);

					// After the swap, swap_view's slot holds the dragged item, so it stays hidden
					// under the overlay while drag_view's slot, now showing the neighbour, is
					// shown.
					swap_view.setVisibility(View.INVISIBLE);

					// The neighbour ids are recomputed at once so the next move compares against
					// the new neighbours.
					updateNeighborIds(dragItemId);

					final ViewTreeObserver observer = getViewTreeObserver();

					assert observer != null;

					// Before the next frame, the pre-draw listener receives the swapped id, the
					// travel so far and the neighbour's old left.
					observer.addOnPreDrawListener(new ReorderPreDrawListener(
							this, observer, swap_id, dragDelta, old_left));
				}
			}
		}
	}

	protected final void removeDragItem() {

		EditorAdapter adapter = (EditorAdapter) getListAdapter();
		// The item is found by object rather than by position, so this still works after swaps
		// have reordered the list.
		int i = adapter.getPosition(draggedItem);

		EditorAdapter adpt = (EditorAdapter) getListAdapter();
		adpt.removeItem(i);
		adpt.notifyDataSetChanged();

		// A removed item that holds resources is closed here. A failure to close is only logged
		// and does not stop the removal.
		if (draggedItem instanceof Closeable) {
			try {
				((Closeable) draggedItem).close();
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}

		draggedItem = null;
		// This expects a select listener to be set; it is told that no cell is selected now.
		editor.cellSelectListener.onCellSelectChanged(null, false);
	}

	boolean dragging = false;
	boolean nearScrollEdge = false;

	private final ScrollStateListener scrollListener = new DragScrollListener(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	/**
	 * While this is nonzero, finishDrag sets dropPending instead of animating the drop.
	 */
	int dropLockCount = 0;
}
