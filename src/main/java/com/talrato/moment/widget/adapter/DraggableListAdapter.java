/*
 * Keeps a caller-owned list of strings in a RecyclerView whose rows move only by drags started in
 * code. The constructor attaches an ItemTouchHelper with DragCallback. startDrag records the
 * lifted string in headItem and hands its holder to the helper. Each hop of the drag asks the
 * subclass's onItemMove and notifies the move only when it agrees. When the drag ends, clearView
 * clears headItem and rebinds every row.
 */
package com.talrato.moment.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

/**
 * A recycler list of strings whose items are dragged to a new place: startDrag lifts the item of a
 * view, which is then the head item until it is dropped; each step of the drag asks onItemMove.
 */
public abstract class DraggableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class Holder extends AdaptedRecyclerView.ItemViewHolder {
        public Holder(DraggableListAdapter adapter, View itemView) {
            super(itemView);
        }
    }

    private final Fragment fragment;
    private final RecyclerView recyclerView;
    /**
     * Held by reference, not copied: changes made here show in the caller's list, and getItems
     * returns the same object.
     */
    private final List<String> items;
    private final ItemTouchHelper touchHelper;
    private String headItem = "";

    public DraggableListAdapter(Fragment fragment, RecyclerView recyclerView, List<String> items) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.items = items;
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public abstract int indexOfItem(String item);

    // Moves the item; true when it moved.
    public abstract boolean onItemMove(int srcPosition, int dstPosition);

    public abstract void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder must be an ItemViewHolder; any other type throws ClassCastException here.
        onBindViewHolder((AdaptedRecyclerView.ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public List<String> getItems() {
        return items;
    }

    public void addItem(String item) {
        // Sends no notification, unlike insertItem and removeItem, so the RecyclerView learns of
        // the item only at the caller's next notify.
        items.add(item);
    }

    public void insertItem(int position, String item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(String item) {
        // Only the first equal string is removed; a missing one changes nothing and notifies
        // nothing.
        int position = items.indexOf(item);
        if (position < 0) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void invalidateItem(int position) {
        if (position >= 0 && position < items.size()) notifyItemChanged(position);
    }

    // The item being dragged, or "" while none is.
    public String getHeadFace() {
        return headItem;
    }

    public void startDrag(View view, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        // A view outside the list's rows, or a position off the list, starts no drag and leaves
        // headItem unchanged.
        if (holder == null || position < 0 || position >= items.size()) return;
        headItem = items.get(position);
        touchHelper.startDrag(holder);
    }

    public <T extends Fragment> T getFragment() {
        return (T) fragment;
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    private final class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Example: dragging row 2 over row 4 calls onItemMove(2, 4); notifyItemMoved(2, 4)
            // runs only when that returns true, and false tells the helper no move happened.
            int src = from.getAdapterPosition(), dst = to.getAdapterPosition();
            if (!onItemMove(src, dst)) return false;
            notifyItemMoved(src, dst);
            return true;
        }

        /**
         * Left empty because the swipe flags in getMovementFlags are 0.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press starts nothing; startDrag is the only way in.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs once the drag ends; rebinding all rows lets each one bind again with headItem
            // cleared.
            headItem = "";
            notifyDataSetChanged();
        }
    }
}
