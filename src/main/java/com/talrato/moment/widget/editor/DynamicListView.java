/*
 * A horizontal list that lets the user reorder items by long-press dragging and toggle a selection
 * by tapping, reporting both to the editor's listeners. A long press selects the pressed item,
 * snapshots its cell into an enlarged bitmap that the editor draws as an overlay, and hides the
 * real cell. Moves shift the overlay, swap the item with a neighbour in the adapter data once it
 * passes that neighbour's left edge, and scroll the list near either edge. Release settles the
 * drop, or defers it through pendingDrop until the scroll listener reports idle. The listeners and
 * touch handling share their drag state through fields.
 */
package com.talrato.moment.widget.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.talrato.moment.base.FileLog;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.comp.TwoWayListView;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class DynamicListView extends TwoWayListView {

		private static final String TAG = DynamicListView.class.getSimpleName();

	    private final int SCROLL_ZONE_DP = 15;

	    private final int SCROLL_DURATION_DP = 60;

	    private final int SCROLL_DELAY_MS = 150;

		/**
		 * Width in raw pixels, not converted by density, of the zone at each side that triggers
		 * auto-scroll.
		 */
		private final int EDGE_WIDTH = 80;
	    
	    /**
	     * Both sentinels are -1, so "no item" is the same value on either side.
	     */
	    private final int NO_ID_LEFT = -1;
	    private final int NO_ID_RIGHT = -1;
	    
	    /**
	     * The snapshot and its bounds are 10% larger than the cell.
	     */
	    private final float DRAG_SCALE = 1.1f;

	    private int touchX = -1;
	    private int touchY = -1;
	    /**
	     * downX is the drag baseline; each swap resets it to touchX, so deltas restart from the
	     * swap point.
	     */
	    private int downX = -1;
	    private int downY = -1;
	    private int upX = -1;
	    private int upY = -1;
	    /**
	     * Sum of the deltas absorbed at swaps, which keeps the overlay's left continuous; cleared
	     * at each long press.
	     */
	    private int dragOffsetX = 0;

	    private boolean dragging = false;

	    /**
	     * True while the last edge check scrolled; the idle handler uses it to restart edge
	     * scrolling.
	     */
	    private boolean autoScrolling = false;

	    /**
	     * Bounds of the snapshot at drag start, with the top in the parent's coordinates.
	     */
	    private Rect originalRect;
	    /**
	     * Live overlay bounds, mutated in place by moves and read later by delayed edge checks and
	     * the drop animation.
	     */
	    private Rect dragRect;

	    private int scrollZonePx = 0;

	    private int scrollDurationPx = 0;
	    
	    private long prevItemId = NO_ID_LEFT;
	    private long draggedItemId = NO_ID_LEFT;
	    private long nextItemId = NO_ID_RIGHT;

	    /**
	     * Set when a release arrives while the list is still scrolling; the drop then completes on
	     * the next idle state.
	     */
	    private boolean pendingDrop = false;

	    /**
	     * Latest state from the scroll listener; finishDrag treats 0 as idle.
	     */
	    private int scrollState = 0;

	    /**
	     * Pointer taken at ACTION_DOWN; -1 once released, which makes later moves skip the drag
	     * logic.
	     */
	    private int pointerId = -1;

	    /**
	     * Position of the last swap, passed to canDropAt; -1 until a swap happens.
	     */
	    private int targetPosition = -1;

	    // The pending edge-scroll recheck; a new one replaces it.
	    private Runnable edgeScrollCheck;

	    /**
	     * Dereferenced without null checks, so setEditor must run before any click or touch
	     * reaches the listeners.
	     */
	    private VideoClipsEditor editor; 
	    private Object selectedItem; 
	    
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

	    /**
	     * The list registers its own listeners. The dp values become pixels here: at density 2,
	     * scrollZonePx is 30 and scrollDurationPx is 120.
	     */
	    private void init(Context context) {
	    	setOnScrollListener(scrollListener);
	    	setOnItemClickListener(itemClickListener);
	    	setOnItemLongClickListener(itemLongClickListener);

	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();

	    	scrollZonePx = (int) (SCROLL_ZONE_DP * dm.density);
	    	scrollDurationPx = (int) (SCROLL_DURATION_DP * dm.density);
	    }

	    public void setEditor(VideoClipsEditor editor) {
	    	this.editor = editor;
	    }
	    
	    private final TwoWayListView.OnScrollListener scrollListener = new TwoWayListView.OnScrollListener() {
	    	private int firstVisible;
	    	private int visibleCount;
	    	// Shadows the outer field; onScrollStateChanged writes both so finishDrag can see the
	    	// state.
	    	private int scrollState;

	    	private int prevFirst = -1;
	    	private int prevCount = -1;

	    	@Override
	    	public void onScrollStateChanged(TwoWayListView view, int scrollState) {
	    		this.scrollState = scrollState;
	    		DynamicListView.this.scrollState = scrollState;
	    		handleIdleScroll();
	    	}

	    	@Override
	    	public void onScroll(TwoWayListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    		firstVisible = firstVisibleItem;
	    		visibleCount = visibleItemCount;

	    		// The first callback seeds the previous values, so it detects no change.
	    		prevFirst = prevFirst == -1 ? firstVisible : prevFirst;
	    		prevCount = prevCount == -1 ? visibleCount : prevCount;

	    		// Scrolling moves items under a still finger, so neighbours are recomputed and the
	    		// swap test rerun whenever the visible window shifts.
	    		checkFirstItemChange();
	    		checkCountChange();

				prevFirst = firstVisible;
				prevCount = visibleCount;
	    	}

	    	private void handleIdleScroll() {
	    		// Runs only when the list is idle and shows items: a live drag resumes edge
	    		// scrolling, otherwise a deferred drop is completed.
	    		if (visibleCount > 0 && scrollState == 0) {
	    			if (dragging && autoScrolling) {
						updateEdgeScroll();
					} else if (pendingDrop) {
	    				finishDrag();
	    			}
	    		}
	    	}

	    	private void checkFirstItemChange() {
	    		if (firstVisible != prevFirst
						&& dragging && draggedItemId != NO_ID_LEFT) {
	    			updateAdjacentIds(draggedItemId);
	    			swapWithTarget();
	    		}
	    	}

	    	private void checkCountChange() {
	    		// Compares the index just past the last visible item: first 3 with count 5 gives
	    		// 8, and after a scroll to first 3 with count 6 gives 9, so this fires.
	    		if (firstVisible + visibleCount != prevFirst + prevCount
						&& dragging && draggedItemId != NO_ID_LEFT) {
	    			updateAdjacentIds(draggedItemId);
	    			swapWithTarget();
	    		}
	    	}
	    };

	    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					final int position, long id) {
				Object obj = getDataAdapter().getItem(position);
				if (editor.cellSelectChangeListener != null && obj != null) {
					// Tapping the selected item again deselects it: select becomes false and
					// selectedItem null.
					final boolean select = obj != selectedItem;
					editor.cellSelectChangeListener.onCellSelectChanged(obj, select);
					selectedItem = select? obj : null;
				    ((VideoClipsAdapter)getDataAdapter()).notifyDataSetChanged();
				}
			}
	    }; 
	    
	    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, 
					final int position, long id) {
				dragOffsetX = 0; 
				// The pressed position comes from the ACTION_DOWN coordinates, not from the
				// position argument.
				final int pressedPosition = pointToPosition(downX, downY);
				final Object obj = getDataAdapter().getItem(pressedPosition);
				// A long press only selects; when the item is already selected, no listener call
				// or refresh happens.
				if (editor.cellSelectChangeListener != null && obj != selectedItem) {
					editor.cellSelectChangeListener.onCellSelectChanged(obj, true);
					selectedItem = obj;
				    ((VideoClipsAdapter)getDataAdapter()).notifyDataSetChanged();
				}
				// The capture and hiding run in a posted runnable, after the current event has
				// been handled.
				new Handler().post(new Runnable() {
					 
					@Override
					public void run() {
						final int firstPosition = getFirstVisiblePosition();
				    	// The child index is the adapter position minus the first visible
				    	// position.
				    	final View view = getChildAt(pressedPosition - firstPosition);
						draggedItemId = getDataAdapter().getItemId(pressedPosition);

						// The editor draws the overlay; the real cell is hidden so that only the
						// moving snapshot shows.
						editor.overlayDrawable = createDragDrawable(view);
						view.setVisibility(View.INVISIBLE);

						dragging = true;
			    		updateAdjacentIds(draggedItemId);

						invalidateEditor();
					}
				});
				// Returning true reports the long press as consumed.
				return true;
			}
	    }; 

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	int action = event.getAction(); 
	    	switch (action & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN:
	    		downX = (int) event.getX();
	    		downY = (int) event.getY();
	    		pointerId = event.getPointerId(0);
	    		return super.onTouchEvent(event);
	    	case MotionEvent.ACTION_UP:
	    		upX = (int) event.getX();
	    		upY = (int) event.getY();
	    		finishDrag();
		    	return super.onTouchEvent(event);
	    	case MotionEvent.ACTION_POINTER_DOWN:
	    		return super.onTouchEvent(event);
	    	case MotionEvent.ACTION_POINTER_UP:
	    		// Pulls the lifted pointer's index out of the action bits.
	    		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
	    				                     >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    		final int pid = event.getPointerId(pointerIndex);

	    		// Only lifting the tracked pointer ends the drag; lifting any other pointer falls
	    		// through to the default handling.
	    		if ( pid == pointerId) {
	    			finishDrag();
	    			return super.onTouchEvent(event);
	    		}
	    		break;
	    	case MotionEvent.ACTION_CANCEL:
	    		cancelDrag();
		    	return super.onTouchEvent(event);
	    	case MotionEvent.ACTION_MOVE:
	    		if (pointerId != -1) {
	    			int pointerIndex1 = event.findPointerIndex(pointerId);
	    			touchX = (int) event.getX(pointerIndex1);
	    			touchY = (int) event.getY(pointerIndex1);
					if (dragging) {
	    				int deltaX = touchX - downX;
	    				int deltaY = touchY - downY;

	    				// With originalRect.left 90, dragOffsetX 0 and downX 100, a touch at 330
	    				// puts the overlay's left at 320; the vertical offset follows the finger
	    				// too.
	    				dragRect.offsetTo(originalRect.left + deltaX + dragOffsetX, originalRect.top + deltaY);
	    				editor.overlayDrawable.setBounds(dragRect);

						if (editor.cellDragDropListener != null)
							editor.cellDragDropListener.onCellDragged(selectedItem, dragRect);

						// The swap runs before the edge check, and autoScrolling is cleared so
						// updateEdgeScroll decides afresh.
						swapWithTarget();
						autoScrolling = false;
						updateEdgeScroll();
						invalidateEditor();
	    				// Returning without calling super keeps the list from scrolling with the
	    				// finger during a drag.
	    				return false;
	    			}
	    		}
		    	break;
		    default:
		    	break;
	    	}
	    	return super.onTouchEvent(event);
	    }

		/**
		 * Relies on the dragged cell being on screen, because getPositionForId returns -1
		 * otherwise.
		 */
		private void updateAdjacentIds(long itemId) {
			int position = getPositionForId(itemId);
			prevItemId = getDataAdapter().getItemId(position - 1);
			nextItemId = getDataAdapter().getItemId(position + 1);
		}

		public int getPositionForId(long itemId) {
			View v = getViewForId(itemId);
			if (v == null) {
				return -1;
			} else {
				return getPositionForView(v);
			}
		}

		/**
		 * Matches adapter ids against visible children only, so an off-screen item yields null.
		 */
		public View getViewForId(long itemId) {
		    int firstVisiblePosition = getFirstVisiblePosition();
		    int count = getChildCount();
		    for (int i = 0; i < count; i++) {
		        View v = getChildAt(i);
		        if (getDataAdapter().getItemId(firstVisiblePosition + i) == itemId) {
		            return v;
		        }
		    }
		    return null;
		}
		
		private void invalidateEditor() {
			editor.invalidate();
		}
		
		/**
		 * Linear per edge with truncation: left from 0 to 5 at fraction 0.5 gives 2.5, cast to 2.
		 */
		private static final TypeEvaluator<Rect> RECT_EVALUATOR = new TypeEvaluator() {
			
            public Rect evaluate(float fraction, Object startValue, Object endValue) {
            	return interpolateRect(fraction, (Rect) startValue, (Rect) endValue);
            }
            
            public Rect interpolateRect(float fraction, Rect startRect, Rect endRect) {
            	return new Rect(interpolate(startRect.left, endRect.left, fraction),
	            		interpolate(startRect.top, endRect.top, fraction),
	            		interpolate(startRect.right, endRect.right, fraction),
	            		interpolate(startRect.bottom, endRect.bottom, fraction));
            	
            }
            
            public int interpolate(int start, int end, float fraction) {
        		return (int)(start + fraction * (end - start)); 
            }

        }; 

		// Builds an enlarged snapshot of the view and sets up the drag bounds around it.
		private BitmapDrawable createDragDrawable(View v) {
			// A 200x100 cell becomes 220x110, so l is the cell's left minus 10 and t is shifted up
			// 5 plus this list's top within its parent.
			int width = (int)(v.getWidth() * DRAG_SCALE);
			int height = (int)(v.getHeight() * DRAG_SCALE);
			int l = v.getLeft() - ((width - v.getWidth()) >> 1);
			int t = getTop() + v.getTop() - ((height - v.getHeight()) >> 1);
			originalRect = new Rect(l, t, l + width, t + height);
			dragRect = new Rect(originalRect);

			Bitmap bitmap = BitmapUtil.captureView(v, DRAG_SCALE, DRAG_SCALE);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

			drawable.setBounds(dragRect);
			return drawable;
		}

	    private void finishDrag() {
	    	final View view = getViewForId(draggedItemId);
			if (dragging || pendingDrop) {
				if (view != null)
					view.setVisibility(View.VISIBLE);
				// A listener returning true takes over the drop and the state resets without
				// animation, as it does when the cell is out of view. Otherwise the overlay animates
				// back into its slot.
				if ((editor.cellDragDropListener == null
						|| !editor.cellDragDropListener.canDropAt(selectedItem, targetPosition, dragRect)) && view != null) {
					// The cell stays hidden while the overlay animates, and reappears in
					// resetDragState.
					view.setVisibility(View.INVISIBLE);

					autoScrolling = false;
					pendingDrop = false;
					dragging = false;
					pointerId = -1;

					// Wait for the list to stop scrolling before settling the drop.
					if (scrollState != 0) {
						pendingDrop = true;
						return;
					}

					// The target is the slot's current left and the starting top.
					dragRect.offsetTo(view.getLeft(), originalRect.top);
					// Given one value, the animator reads its start from the drawable's current
					// bounds.
					ObjectAnimator animation = ObjectAnimator.ofObject(editor.overlayDrawable, "bounds", RECT_EVALUATOR, dragRect);
					animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							invalidateEditor();
						}
					});

					animation.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							// Disabling the list blocks new input until resetDragState re-enables
							// it.
							DynamicListView.this.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							resetDragState(view);
						}
					});

					animation.start();
				} else {
					resetDragState(view);
				}
			} else {
				// Neither a drag nor a pending drop exists, so cancelDrag only clears flags.
				cancelDrag();
			}
	    }

		private void cancelDrag() {
			final View view = getViewForId(draggedItemId);
			// Only a live drag has a hidden cell and an overlay to undo; pendingDrop is left as it
			// is.
			if (dragging) {
				resetDragState(view);
			}
			autoScrolling = false;
			dragging = false;
			pointerId = -1;
		}

		/**
		 * Clears every drag field, shows the cell, drops the overlay, and re-enables the list
		 * after a drop animation.
		 */
		private void resetDragState(View view) {
			nextItemId = NO_ID_RIGHT;
			draggedItemId = NO_ID_LEFT;
			prevItemId = NO_ID_LEFT;

			autoScrolling = false;
			dragging = false;
			pendingDrop = false;
			pointerId = -1;
			targetPosition = -1;

			if (view != null)
				view.setVisibility(View.VISIBLE);
			editor.overlayDrawable = null;
			setEnabled(true);

			invalidateEditor();
		}

	    private void updateEdgeScroll() {
			// Later rechecks return through the same method but do not update autoScrolling.
			autoScrolling = autoScrollIfNeeded(dragRect);
		}

	    // Scrolls the list when the dragged rect reaches an edge zone and re-checks after a delay.
	    private boolean autoScrollIfNeeded(final Rect r) {
	    	boolean scrolled = false;
	    	int hscrollOffset = computeHorizontalScrollOffset();
	    	int hscrollExtent = computeHorizontalScrollExtent();
	    	int hscrollRange = computeHorizontalScrollRange();
	    	Rect hitRect = new Rect();
	    	getHitRect(hitRect);

	    	// Only a rect overlapping the list's bounds can scroll it.
	    	if (hitRect.intersect(r)) {
	    		// The left zone applies while the rect's left is within EDGE_WIDTH, and only if
	    		// content lies further left (offset above 0).
	    		int scrollDistance = EDGE_WIDTH - (r.left);
	    		if (scrollDistance > 0 && hscrollOffset > 0) {
	    			// Deeper into the zone means a larger step: at density 2, a left of 40 gives
	    			// 30 + 120 * 40 / 80 = 90.
	    			final int scrollDuration = scrollZonePx + (scrollDurationPx * scrollDistance / EDGE_WIDTH);

	    			scrollByDistance(scrollDuration);

	    			// r is the live dragRect that moves mutate, so the delayed recheck sees the
	    			// current drag position and keeps scrolling until the rect leaves the zone,
	    			// the end is reached or the drag ends.
	    			removeCallbacks(edgeScrollCheck);
	    			postDelayed(edgeScrollCheck = checkScroll(r), SCROLL_DELAY_MS);
	    			scrolled = true;
	    		}
	    		else {
	    			// The right zone mirrors the left: it measures how far the rect's right passes
	    			// width minus EDGE_WIDTH, and applies only while content remains beyond the
	    			// extent.
	    			scrollDistance = r.right - (getWidth() - EDGE_WIDTH);
	    			if (scrollDistance > 0 && hscrollOffset + hscrollExtent < hscrollRange) {
	    				final int scrollDuration = scrollZonePx + (scrollDurationPx * scrollDistance / EDGE_WIDTH);

	    				// Same step formula as the left edge, passed negative here.
	    				scrollByDistance(-scrollDuration);

	    				removeCallbacks(edgeScrollCheck);
	    				postDelayed(edgeScrollCheck = new Runnable() {
	    					@Override
	    					public void run() {
	    						checkScrollNow(r);
	    					}
	    				}, SCROLL_DELAY_MS);
	    				scrolled = true;
	    			}
	    		}
	    	}
	    	return scrolled;
	    }

	    /**
	     * Both delayed rechecks act only while dragging, so a drop or cancel stops the repeated
	     * scrolling.
	     */
	    private Runnable checkScroll(final Rect r) {
	        return new Runnable() {
	            @Override
	            public void run() {
	        	    checkScrollLater(r);
	            }
	        };
	    }

	    private void checkScrollLater(Rect r) {
	    	if (dragging) autoScrollIfNeeded(r);
	    }

	    private void checkScrollNow(Rect r) {
	    	if (dragging) autoScrollIfNeeded(r);
	    }

		// Swaps the dragged item with its neighbour once the drag passes the neighbour's left edge.
		private void swapWithTarget() {
			final Rect r = new Rect();
			this.getHitRect(r);
			// The swap test runs only while the overlay overlaps the list.
			if (r.intersect(dragRect)) {
				final int deltaX = touchX - downX;

				// Uses the same left the overlay gets in onTouchEvent.
				final int dragLeft = originalRect.left + dragOffsetX + deltaX;

				final View prevView = getViewForId(prevItemId);
				final View dragView = getViewForId(draggedItemId);
				final View nextView = getViewForId(nextItemId);

				// A swap happens once the overlay's left passes the previous neighbour's left
				// (leftward) or the next neighbour's left (rightward).
				final boolean prevSwap = prevView != null && dragLeft < prevView.getLeft();

				final boolean nextSwap = nextView != null && dragLeft > nextView.getLeft();

				if (nextSwap || prevSwap) {
					final View swapView = prevSwap ? prevView : nextView;
					final long swapItemId = prevSwap ? prevItemId : nextItemId; 

					targetPosition = getPositionForView(swapView);
					swapItems(getPositionForView(dragView), targetPosition);

					// Moving the baseline here, with the delta added to dragOffsetX on the next
					// pre-draw, keeps the overlay's left unchanged across the swap.
					downX = touchX;

					final int originalLeft = swapView.getLeft();

					// The hidden slot moves to the target position, where the dragged item now
					// sits.
					dragView.setVisibility(View.VISIBLE); 
					swapView.setVisibility(View.INVISIBLE);
					
					// The neighbours change after the swap.
					updateAdjacentIds(draggedItemId);

					final ViewTreeObserver observer = getViewTreeObserver();
					assert observer != null;

				    observer.addOnPreDrawListener(
				    		new ViewTreeObserver.OnPreDrawListener() {
		                        @Override
		                        @SuppressLint("NewApi")
		                        public boolean onPreDraw() {
		                        	// One-shot: it runs on the first frame after the data change.
		                        	observer.removeOnPreDrawListener(this);

		                        	// Finds the swapped-in item's view, now laid out in the
		                        	// dragged item's old slot.
		                        	final View view = getViewForId(swapItemId);
						        	dragOffsetX += deltaX;
						        	
						        	int cur = view.getLeft();
						        	// The view starts at its old left and slides to its new place
						        	// over 150 ms.
						        	view.setTranslationX(originalLeft - cur);
						        	ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0.0F);
						        	anim.setDuration(150);
						        	anim.start();

		                            return true;
		                        }
		                    });
				}
			}
		}

	    /**
	     * Swaps the two entries in the adapter's item list, then refreshes the views.
	     */
	    private void swapItems(int from, int to) {
	    	VideoClipsAdapter adapter = (VideoClipsAdapter) getDataAdapter();
	    	List data = adapter.getItems();
	    	
	    	Object tmp = data.get(from);
	    	data.set(from, data.get(to));
	    	data.set(to, tmp);
	    	
	        adapter.notifyDataSetChanged();
	    }
	    
		private void removeItem(int which) {
			final VideoClipsAdapter adapter = ((VideoClipsAdapter)getDataAdapter());
			adapter.removeAt(which);
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * Removes the selected item, closes it if it is Closeable, and reports the selection as
		 * cleared; an IOException from close is logged and the clearing goes on.
		 */
		protected void clearSelection() {
			removeItem(((VideoClipsAdapter)getDataAdapter()).getPosition(selectedItem));
			if (selectedItem instanceof Closeable)
				try {
					((Closeable) selectedItem).close();
				} catch (IOException e) {
					FileLog.logError(e);
				}
			selectedItem = null;
			// cellSelectChangeListener is called without a null check here, unlike in the click
			// handlers.
			editor.cellSelectChangeListener.onCellSelectChanged(null, false);
	    }
}
