/*
 * Wires drag-and-drop reordering into a RecyclerView through an adapter base class. The
 * constructor installs a DragListener for drag events, a touch listener that records each
 * intercepted touch position, and a scroll listener that keeps auto-scrolling while a drag is in
 * progress. A view holder calls startDragging, which builds a shadow anchored at the last recorded
 * touch and starts a platform drag carrying a DragState. DragListener then moves items using the
 * subclass's getPositionForId and canMove, and calls back into autoScroll on each pointer move.
 */
package com.talrato.moment.widget.drag;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base class for drag-and-drop reordering of RecyclerView items.
 */
public abstract class DragAdapter<VH extends DragAdapter.DragViewHolder> extends
        RecyclerView.Adapter<VH> {
        private static final String TAG = "c";
    /**
     * The auto-scroll step is 2 dp converted with the system density, for example 6 px at density
     * 3. Every autoScroll call moves by this amount.
     */
    private final int edgeScrollPx = (int)
            (2 * Resources.getSystem().getDisplayMetrics().density);
    private final DragListener dragListener;

    // The RecyclerView's current scroll state.
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    // The last touch position registered by this adapter.
    private final PointF lastTouchPosition = new PointF();

    public DragAdapter(RecyclerView recyclerView) {
        super();
        // Stable IDs let the drag follow an item by ID through moves, which DragState and
        // getPositionForId rely on.
        this.setHasStableIds(true);
        dragListener = new DragListener(recyclerView, this);
        recyclerView.setOnDragListener(dragListener);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Stores the coordinates, relative to the RecyclerView, of each intercepted touch.
                // Returning false means the gesture is never taken over.
                lastTouchPosition.set(e.getX(), e.getY());
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll step schedules one more check after it. While the drag stays at an
                // edge, scrollBy, onScrolled and autoScroll feed one another and the list keeps
                // creeping. The loop stops once the drag ends or the edge test fails.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        autoScrollIfIdle(recyclerView);
                    }
                });
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Auto-scrolling pauses during a fling or finger scroll and resumes as soon as the
                // list settles back to idle.
                DragAdapter.this.scrollState = scrollState;
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoScrollIfIdle(recyclerView);
                }
            }
        });

    }

    /**
     * Returns the current position within the overall dataset for the supplied ID.
     */
    public abstract int getPositionForId(long itemId);

    /**
     * Returns the ID of the item being dragged, if any.
     */
    public long getDraggedItemId() {
        return dragListener.getDraggedItemId();
    }

    public PointF getLastTouchPosition() {
        // A copy is returned because DragState keeps the PointF it receives and overwrites it with
        // every drag position.
        return new PointF(lastTouchPosition.x, lastTouchPosition.y);
    }

    private void autoScrollIfIdle(RecyclerView recyclerView) {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return;

        final DragState state = dragListener.getCurrentState();
        if (state != null)
            autoScroll(recyclerView, state);
    }

    void autoScroll(RecyclerView recyclerView, DragState state) {
        // Only one axis is handled, chosen by the layout manager, and at most one direction per
        // call, with left or up checked first. After a step the pending move position is dropped,
        // since the items under it have shifted.
        if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            if ((recyclerView.canScrollHorizontally(-1)) && state.canScrollLeft()) {
                recyclerView.scrollBy(-edgeScrollPx, 0);
                dragListener.resetLastTouch();
            } else if (recyclerView.canScrollHorizontally(1) && state.canScrollRight(recyclerView.getWidth())){
                recyclerView.scrollBy(edgeScrollPx, 0);
                dragListener.resetLastTouch();
            }
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            if (recyclerView.canScrollVertically(-1) && state.canScrollUp()) {
                recyclerView.scrollBy(0, -edgeScrollPx);
                dragListener.resetLastTouch();
            } else if (recyclerView.canScrollVertically(1) && state.canScrollDown(recyclerView.getHeight())) {
                recyclerView.scrollBy(0, edgeScrollPx);
                dragListener.resetLastTouch();
            }
        }
    }

    /**
     * Returns true if the supplied item can be moved to the new position.
     * @param fromPosition Position drag started from.
     * @param toPosition Position drag is hovering over.
     * @return True if it can be moved, false otherwise.
     */
    public abstract boolean canMove(int fromPosition, int toPosition);

    /**
     * Called when the dragged item is dropped.
     */
    public void onDrop() {

    }

    public abstract static class DragViewHolder extends RecyclerView.ViewHolder {
        final DragAdapter<?> adapter;

        public DragViewHolder(DragAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * Starts a drag and drop with a shadow anchored at the latest touch position.
         */
        public final void startDragging() {
            final PointF touchPosition = adapter.getLastTouchPosition();
            // Converts the RecyclerView-relative touch into itemView coordinates. A touch at (120,
            // 460) on an item placed at (0, 400) anchors the shadow at (120, 60).
            final int x = (int) (touchPosition.x - itemView.getX());
            final int y = (int) (touchPosition.y - itemView.getY());
            startDragWithShadow(createShadowBuilder(itemView, new Point(x, y)));
        }

        public View.DragShadowBuilder createShadowBuilder(View view, Point touchPoint) {
            return new TouchPointShadowBuilder(view, touchPoint);
        }

        public final void startDragWithShadow(View.DragShadowBuilder shadowBuilder)  {
            Point shadowSize = new Point();
            Point touchPoint = new Point();

            // The builder fills in the shadow size and its touch point, which DragState copies to
            // decide when the shadow reaches the list's edges.
            shadowBuilder.onProvideShadowMetrics(shadowSize, touchPoint);
            // No clip data and no flags are passed. The DragState travels as local state, which is
            // how DragListener recognises drags from this adapter.
            itemView.startDrag(null,
                    shadowBuilder,
                    new DragState(getItemId(),
                            shadowSize,
                            touchPoint,
                            adapter.getLastTouchPosition()),
                    0);
            // Rebinds this row so its appearance can reflect the drag.
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
