/*
 * Turns platform drag events on one RecyclerView into item moves and auto-scroll steps, and
 * refuses events from any other view or with a foreign local state. On each location event over a
 * different position, it stores the latest touch and, only when no move is pending, registers one
 * callback for the end of the running item animations. That callback re-resolves the target at the
 * newest touch, asks canMove, posts notifyItemMoved and clears the pending touch. Every location
 * event also records the DragState for the adapter's scroll loop. On drag end the state is cleared
 * and the dragged row is rebound once animations finish.
 */
package com.talrato.moment.widget.drag;

import android.graphics.PointF;
import android.view.DragEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Listens for drag events on a RecyclerView and moves the dragged item.
 */
final class DragListener implements View.OnDragListener {
    /**
     * Held weakly. onDrag compares the event's view against it, so events from other views are
     * refused.
     */
    private final WeakReference<RecyclerView> recyclerRef;
    private final DragAdapter<?> adapter;
    /**
     * NO_ID outside a drag. It is exposed through the adapter's getDraggedItemId for binding.
     */
    private long draggedItemId = RecyclerView.NO_ID;
    /**
     * Set on each location event and cleared on drag end. The adapter's idle scroll check treats
     * null as no drag.
     */
    private DragState currentState;

    // Most recent touch position while a move is pending; MIN_VALUE when none.
    private final PointF lastTouch = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);

    public DragListener(RecyclerView recyclerView, DragAdapter<?> adapter) {
        this.recyclerRef = new WeakReference<>(recyclerView);
        this.adapter = adapter;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // If this drag was started from another RecyclerView, ignore it.
        if (view != recyclerRef.get() || !(event.getLocalState() instanceof DragState))
            return false;

        RecyclerView recyclerView = (RecyclerView) view;
        final DragState localState = (DragState) event.getLocalState();
        final long itemId = localState.getItemId();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                draggedItemId = itemId;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(itemId);
                // Rebinds the dragged row now that its ID is recorded.
                adapter.notifyItemChanged(holder.getAdapterPosition());

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                float newX = event.getX();
                float newY = event.getY();
                // The target is the adapter position of the child under the pointer. It stays
                // NO_POSITION when there is no child, which the >= 0 test rejects.
                final int currentPosition = adapter.getPositionForId(itemId);
                int newPosition = RecyclerView.NO_POSITION;
                View overView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (overView != null)
                    newPosition = recyclerView.getChildViewHolder(overView).getAdapterPosition();
                if (newPosition >= 0 && currentPosition != newPosition) {
                    RecyclerView.ItemAnimator itemAnimator =
                            recyclerView.getItemAnimator();
                    // Only the first qualifying event of a pending move registers a callback.
                    // Later events just overwrite lastTouch, so the move uses the newest point.
                    // isRunning calls the listener right away when no animation is running.
                    final boolean wasEmpty = lastTouch.equals(Float.MIN_VALUE, Float.MIN_VALUE);
                    lastTouch.set(newX, newY);
                    if (wasEmpty) {
                        // Move the item once the running animations have finished.
                        itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                            @Override
                            public void onAnimationsFinished() {
                                // resetLastTouch, called after an auto-scroll step, may have
                                // cancelled the move while the animations ran.
                                if (lastTouch.equals(Float.MIN_VALUE, Float.MIN_VALUE))
                                    return;

                                // Positions are re-read at lastTouch because the list may have
                                // moved since the event that scheduled this.
                                final int currentPosition = adapter.getPositionForId(itemId);
                                View overView = recyclerView.findChildViewUnder(lastTouch.x, lastTouch.y);
                                if (overView != null) {
                                    final int newPosition = recyclerView.getChildViewHolder(overView).getAdapterPosition();
                                    if (adapter.canMove(currentPosition,
                                            newPosition)) {
                                        // Scroll to the first position when it takes part in the move.
                                        if (currentPosition == 0 || newPosition == 0) {
                                            recyclerView.scrollToPosition(0);
                                        }
                                        // notifyItemMoved only informs the RecyclerView. The order
                                        // reported by getPositionForId is kept by the subclass,
                                        // and canMove is the hook that runs before the
                                        // notification. Posting defers it to the next loop pass,
                                        // outside the animator's callback.
                                        recyclerView.post(new Runnable() {
                                            public void run() {
                                                adapter.notifyItemMoved(currentPosition,
                                                        newPosition);
                                            }
                                        });
                                    }
                                }
                                // Cleared whether or not a move happened, so the next location
                                // event can schedule again.
                                resetLastTouch();
                            }
                        });
                    }
                }

                // The event's DragState is kept so the adapter's scroll listener can keep
                // scrolling between location events. Its position is updated in place.
                currentState = localState;
                currentState.setPosition(newX, newY);
                adapter.autoScroll(recyclerView, localState);
                break;
            case DragEvent.ACTION_DROP:
                adapter.onDrop();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Clearing the state stops the adapter's auto-scroll loop, and draggedItemId
                // returns to NO_ID before the row is rebound.
                draggedItemId = RecyclerView.NO_ID;
                currentState = null;
                recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {
                        final int currentPosition = adapter.getPositionForId(itemId);
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(itemId);
                        // A holder whose position still differs from the adapter's has an update
                        // not yet laid out, so the rebind waits one more frame and animation pass.
                        // Otherwise the row is rebound at once.
                        if (holder != null && holder.getAdapterPosition() != currentPosition) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                                        @Override
                                        public void onAnimationsFinished() {
                                            adapter.notifyItemChanged(adapter.getPositionForId(itemId));
                                        }
                                    });
                                }
                            });
                        } else {
                            adapter.notifyItemChanged(adapter.getPositionForId(itemId));
                        }
                    }
                });
                break;
        }

        // Returning true for every handled action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the rest of the drag's events.
        return true;
    }

    void resetLastTouch() {
        // Marks that no move is pending; both the drag loop and auto-scroll call this.
        lastTouch.set(Float.MIN_VALUE, Float.MIN_VALUE);
    }

    long getDraggedItemId() {
        return draggedItemId;
    }

    DragState getCurrentState() {
        return currentState;
    }
}
