/*
 * Extends RecyclerView with adapters, view holders and item decorations that share one set of
 * click, context and spacing conventions. getAdapter unwraps a LoadMoreAdapter, which forwards
 * every change of the adapter it wraps and appends one footer row whose progress bar follows
 * setLoading. BaseListAdapter and ExpandableAdapter keep their data in lists they change in place,
 * and each of their mutators sends the matching RecyclerView notification after changing the list.
 * ExpandableAdapter flattens groups and children into one position space, with a header row before
 * each group's children. The decorations derive per-item offsets from adapter positions, and
 * DividerItemDecoration also draws a drawable between visible rows.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppRecyclerView extends RecyclerView {
    static final String TAG = AppRecyclerView.class.getSimpleName();

    /**
     * Receives the group index and the child index within that group, as resolved by
     * ExpandableChildViewHolder; a click on a group header row yields child -1.
     */
    public interface OnChildItemClickListener {
        void onItemClick(View view, int group, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Returning true tells the framework the long click was consumed.
     */
    public interface OnItemLongClickListener{
        boolean onItemLongClick(View view, int position);
    }

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the current adapter, unwrapping a {@link LoadMoreAdapter}.
     * @return current adapter
     */
    @Override
    public Adapter getAdapter() {
        // Because this override is virtual, code holding this view as a plain RecyclerView also
        // gets the wrapped adapter, whose item count has no footer row.
        Adapter adapter = super.getAdapter();
        return adapter instanceof LoadMoreAdapter ? ((LoadMoreAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
    }

    /**
     * Keeps the wrapped adapter's rows at their own positions and adds one footer row after them,
     * so 10 wrapped items give 11 rows with the footer at position 10. The footer uses view type
     * Integer.MAX_VALUE, so the wrapped adapter must never return that type, or its rows would be
     * built as loading rows.
     */
    static class LoadMoreAdapter<VH extends ViewHolder> extends ContextAwareAdapter<VH> {
        static final String TAG = AppRecyclerView.class.getSimpleName() + "$f";

        /**
         * Whether the footer's progress bar should show; read on every footer bind.
         */
        private boolean loading = false;
        private Adapter<VH> wrappedAdapter;
        /**
         * Builds the wrapper and attaches the given adapter in one step, so the forwarding
         * observer is registered before the wrapper is used.
         */
        static <VH extends ViewHolder> LoadMoreAdapter wrap(Context context, Adapter<VH> adapter) {
            LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(context);
            loadMoreAdapter.setWrappedAdapter(adapter);
            return loadMoreAdapter;
        }

        LoadMoreAdapter(Context context) {
            super(context);
        }

        /**
         * Moves the forwarding observer from any previous adapter to the new one, so only the
         * current adapter's changes reach this wrapper, then refreshes everything because every
         * position may differ. A null adapter throws NullPointerException at registration.
         */
        void setWrappedAdapter(Adapter<VH> adapter) {
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
            wrappedAdapter = adapter;
            wrappedAdapter.registerAdapterDataObserver(observer);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer and every earlier one passes through
            // unchanged; with 3 wrapped items, position 3 gets Integer.MAX_VALUE and position 2
            // gets the wrapped type of 2.
            return position == getItemCount() - 1? Integer.MAX_VALUE : wrappedAdapter.getItemViewType(position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == Integer.MAX_VALUE) {
                // The footer starts hidden; onBindViewHolder shows it once loading is true.
                final LoadingViewHolder loadingViewHolder = new LoadingViewHolder(createItemView(viewGroup, R.layout.recyclerview_loading));
                loadingViewHolder.progressBar.setVisibility(View.GONE);
                return (VH) loadingViewHolder;
            }
            else {
                return wrappedAdapter.onCreateViewHolder(viewGroup, type);
            }
        }

        @Override
        public void onBindViewHolder(VH viewHolder, int position) {
            // The footer is told apart by its holder class rather than by its position.
            if (viewHolder instanceof LoadingViewHolder) {
                final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                // Brings the progress bar in line with the loading flag, since a recycled footer
                // may still carry the earlier state.
                if ((loadingViewHolder.progressBar.getVisibility() == View.VISIBLE) != loading) {
                    loadingViewHolder.progressBar.setVisibility(loading ? View.VISIBLE: View.GONE);
                }
            }
            else {
                wrappedAdapter.onBindViewHolder(viewHolder, position);
            }
        }

        void setLoading(boolean isLoading) {
            // Repeated calls with the same value are ignored. A change refreshes only the footer
            // row at getItemCount() - 1.
            if (loading != isLoading) {
                loading = isLoading;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        @Override
        public int getItemCount() {
            // The footer row is counted even without a wrapped adapter, so the count is never
            // below 1.
            return getWrappedItemCount() + 1;
        }

        private int getWrappedItemCount() {
            return wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
        }

        /**
         * Relays each change of the wrapped adapter at the same positions, which works because
         * wrapped rows start at position 0 and the footer sits after them; the footer shifts along
         * with inserts and removals.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                LoadMoreAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                LoadMoreAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                LoadMoreAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                LoadMoreAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                LoadMoreAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        };

        Adapter<VH> getWrappedAdapter() {
            return wrappedAdapter;
        }

        /**
         * Looks up the progress bar once at creation, so each bind only toggles its visibility.
         */
        static class LoadingViewHolder extends ViewHolder {
            ProgressBar progressBar;
            LoadingViewHolder(View loadingView) {
                super(loadingView);
                progressBar = loadingView.findViewById(R.id.progress_bar);
            }
        }
    }

    /**
     * Base adapter backed by a list of items.
     */
    public abstract static class BaseListAdapter<T, VH extends BaseViewHolder> extends ContextAwareAdapter<VH> {
        /**
         * Keeps the caller's list itself, not a copy, so changes made through this adapter are
         * visible to the caller and the other way round.
         */
        BaseListAdapter(Context context, Fragment fragment, List<T> items) {
            super(context, fragment);
            this.items = items;
        }

        public BaseListAdapter(Fragment fragment, List<T> items) {
            // Takes the context from the fragment's activity, so the fragment must be attached
            // here or the context reference holds null.
            this(fragment.getActivity(), fragment, items);
        }

        public BaseListAdapter(Context context, List<T> items) {
            this(context, null, items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Uses equals(), so with duplicates the first match wins; -1 when absent.
         */
        public int indexOfItem(T item) {
            return items.indexOf(item);
        }

        public boolean containsItem(T item) {
            return items.contains(item);
        }

        /**
         * Rebinds the row showing an equal item; an item not in the list is ignored.
         */
        public void updateItem(T item) {
            final int position = indexOfItem(item);
            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        /**
         * Records which item a holder shows; a later call for the same holder replaces the earlier
         * item.
         */
        public void mapViewToItem(VH viewHolder, T item) {
            viewToItem.put(viewHolder, item);
        }

        /**
         * Replaces in place and rebinds that one row; an index outside the list throws before any
         * notification.
         */
        public void setItem(int position, T item) {
            items.set(position, item);
            notifyItemChanged(position);
        }
        
        /**
         * Reports the insertion and then rebinds every row after it, so later rows are rebound as
         * well as moved.
         */
        public void insertItem(int position, T item) {
            items.add(position, item);
            notifyItemInserted(position);
            // Example: inserting at 2 into five items leaves six, so notifyItemRangeChanged() gets start 3 and count 3,
            // which covers the items after the new one.
            notifyItemRangeChanged(position + 1, items.size() - position - 1);
        }

        public void addItem(T item) {
            // The old size is taken before add because that is the index the new item lands at; 4
            // items give position 4.
            final int position = items.size();
            items.add(item);
            notifyItemInserted(position);
        }

        /**
         * The parameter hides the field, hence this.items. addAll returns false for an empty
         * collection, so nothing is notified then; inserting 3 items at 2 reports positions 2 to
         * 4.
         */
        public void insertItems(int position, Collection<? extends T> items) {
            if (this.items.addAll(position, items)) {
                notifyItemRangeInserted(position, items.size());
            }
        }

        public void addItems(Collection<? extends T> items) {
            // The start is captured before addAll; 5 existing items and 2 new ones report start 5,
            // count 2.
            final int positionStart = this.items.size();
            if (this.items.addAll(items)) {
                notifyItemRangeInserted(positionStart, items.size());
            }
        }

        /**
         * The int argument selects List.remove(int), so this removes by index; an index outside
         * the list throws.
         */
        public boolean removeItemAt(int index) {
            if (items.remove(index) != null) {
                notifyItemRemoved(index);
                return true;
            }
            return false;
        }

        public void removeItemRange(int fromIndex, int toIndex) {
            // Removes fromIndex inclusive to toIndex exclusive through the sublist view, so 2 and
            // 5 remove three items, then refreshes all rows instead of reporting the range.
            items.subList(fromIndex, toIndex).clear();
            notifyDataSetChanged();
        }

        public boolean removeItem(T item) {
            // Finds the first equal item and delegates, so only one copy goes when duplicates
            // exist.
            int index = items.indexOf(item);
            return index >= 0 ? removeItemAt(index) : false;
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }
        
        public boolean isItemsEmpty() {
            return items.isEmpty();
        }

        /**
         * Sorts the shared list in place; any position may change, hence the full refresh.
         */
        public void sortItems(Comparator<? super T> comparator) {
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }

        /**
         * The diff is taken from the callback's two lists, and items is switched to newItems
         * before dispatch, so when the dispatched notifications make RecyclerView ask for counts
         * and bindings this adapter already answers from the new list.
         */
        public void applyDiff(DiffCallback diffCallback) {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback); 

            items = diffCallback.newItems;
            diffResult.dispatchUpdatesTo(this);
        }

        public T getItem(int position) {
            return items.get(position);
        }

        /**
         * Returns the live list; changing it directly sends no notification.
         */
        public List<T> getItems() {
            return items;
        }

        /**
         * The same list object the constructor got, until applyDiff replaces it with a callback's
         * newItems.
         */
        private List<T> items;
        private HashMap<VH, T> viewToItem = new HashMap<>();

        /**
         * Carries both lists so applyDiff can adopt newItems after diffing; subclasses still
         * implement the size and comparison methods of DiffUtil.Callback.
         */
        public static abstract class DiffCallback<T> extends DiffUtil.Callback {
            public final List<T> oldItems;
            public final List<T> newItems;

            public DiffCallback(List<T> oldItems, List<T> newItems) {
                this.oldItems = oldItems;
                this.newItems = newItems;
            }
        }
    }

    /**
     * Exposes only the fragment-based constructor of BaseListAdapter.
     */
    public static abstract class ListAdapter<T, VH extends BaseViewHolder> extends BaseListAdapter<T, VH> {
        public ListAdapter(Fragment fragment, List<T> items) {
            super(fragment, items);
        }
    }

    /**
     * Lays groups and children out in one flat position space: each group takes a header row
     * followed by its children, so a group with n children spans n + 1 rows. groups and children
     * are parallel lists and must keep the same length and order, because counting uses
     * groups.size() while the header table is built from children.size(). Group rows use
     * getGroupViewType values and child rows 0x400 plus getChildViewType, which is how
     * onCreateViewHolder tells them apart.
     */
    public static abstract class ExpandableAdapter<S, T, GVH extends ExpandableChildViewHolder, VH extends ExpandableChildViewHolder>
                    extends ContextAwareAdapter<ExpandableChildViewHolder> {
        private static final String TAG = AppRecyclerView.class.getSimpleName() + "$g";

        public ExpandableAdapter(Fragment fragment, List<S> groupItems, List<List<T>> objects) {
            this(fragment.getActivity(), fragment, groupItems, objects);
        }

        /**
         * Keeps the passed lists themselves, builds the header table and registers an observer on
         * itself so every notifyDataSetChanged rebuilds that table; range notifications do not
         * reach onChanged, so the range-changing methods call updateHeaderPositions themselves.
         */
        ExpandableAdapter(Context context, Fragment fragment, List<S> groupItems, List<List<T>> objects) {
            super(context, fragment);
            this.groups = groupItems;
            this.children = objects;
            // Dumps the initial groups and each child list to the debug log.
            Logger.debug(TAG, "---------- ExpandableAdapter ----------");
            Logger.debug(TAG, "groups: " + groupItems);
            final int count = objects.size();
            for (int i = 0; i < count; ++i) {
                Logger.debug(TAG, " objects#" + i + ": " + objects.get(i));
            }
            Logger.debug(TAG, "----------------------------------------");
            updateHeaderPositions();

            registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.debug(TAG, "onChanged");
                    updateHeaderPositions();
                }
            });
        }

        // update header_position, so we can convert between position and group & position in group
        private void updateHeaderPositions() {
            // Example: child lists of sizes 2, 0 and 3 give header positions 0, 3 and 4 and 8 rows
            // in all, each header being the previous one plus its children plus one.
            headerPositions.clear();
            int offset = 0;
            final int count = children.size();
            for (int i = 0; i < count; ++i) {
                headerPositions.add(offset);
                offset += children.get(i).size() + 1;
            }
            Logger.debug(TAG, "---------- indexGroupPosition ----------");
            Logger.debug(TAG, "header_position: " + headerPositions);
            Logger.debug(TAG, "----------------------------------------");
        }

        /**
         * Scans headers from the last one down and returns the first group whose header is at or
         * before the position; with headers 0, 3 and 4, position 5 gives group 2 and position 3
         * gives group 1. Returns -1 when the table is empty or the position is before the first
         * header.
         */
        private int findGroupByPosition(int position) {
            Logger.debug(TAG, "findGroupByLayoutPosition: " + position + ":" + headerPositions);
            for (int i = headerPositions.size() - 1; i >= 0; --i) {
                if (position >= headerPositions.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Same scan, returning the offset past the group's header; with headers 0, 3 and 4,
         * position 5 gives 0 and a header position itself gives -1.
         */
        private int getChildPosition(int position) {
            for (int i = headerPositions.size() - 1; i >= 0; --i) {
                if (position >= headerPositions.get(i)) {
                    return position - headerPositions.get(i) - 1;
                }
            }
            return -1;
        }

        /**
         * Empties the caller's lists too, since they are shared; the self-registered observer then
         * rebuilds the header table from the now empty children.
         */
        public void clear() {
            groups.clear();
            children.clear();
            headerPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * A group already present by equals() is ignored and its subItems dropped; an accepted
         * group goes to the end, its subItems list is stored as given, and the full refresh
         * rebuilds headers through the observer.
         */
        public void addGroup(S group, List<T> subItems) {
            if (!groups.contains(group)) {
                groups.add(group);
                children.add(subItems);
                notifyDataSetChanged();
            }
            Logger.debug(TAG, "---------- addGroup ----------");
            Logger.debug(TAG, "group: " + group + ", size: " + groups.size());
            Logger.debug(TAG, "objects: " + subItems.size());
            Logger.debug(TAG, "----------------------------------------");
        }

        /**
         * The running offset advances before the match test, so at the target group it points just
         * past that group's last child, where the new children appear. With child sizes 2 and 3,
         * group 0 gives offset 3, after rows 0 to 2. A group index outside the range changes
         * nothing.
         */
        public void addChildren(int group, List<T> subItems) {
            int offset = 0;
            int count = groups.size();
            for (int i = 0; i < count; ++i) {
                offset += (children.get(i).size() + 1);
                if (i == group) {
                    children.get(group).addAll(subItems);
                    notifyItemRangeInserted(offset, subItems.size());
                    updateHeaderPositions();
                    break;
                }
            }
        }

        public S getGroup(int group) {
            return groups.get(group);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public int indexOfGroup(S group) {
            return groups.indexOf(group);
        }

        public T getChild(int group, int child) {
            return children.get(group).get(child);
        }

        public int getChildCount(int group) {
            return children.get(group).size();
        }

        /**
         * Offset starts at 1 to skip the first header, and each group adds its size plus its own
         * header; with sizes 2 and 3, child 1 of group 1 sits at 1 + 3 + 1 = 5. The first equal
         * item in group order wins; -1 if none.
         */
        public int getFlatPosition(T item) {
            int offset = 1;
            int count = groups.size();
            for (int i = 0; i < count; ++i) {
                List<T> list =  children.get(i);
                int index = list.indexOf(item);
                if (index != -1) {
                    return offset + index;
                }
                offset += list.size() + 1;
            }
            return -1;
        }

        /**
         * Rebinds the row of the first equal child; unknown items are ignored.
         */
        public void notifyChildChanged(T item) {
            int position = getFlatPosition(item);
            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        /**
         * Walks every group to keep the running offset right but changes only the given group: a
         * match in another group is left alone and the walk moves on. The first equal child of
         * that group is removed, its flat position reported and the header table rebuilt.
         */
        public void removeChildFromGroup(int group, T item) {
            int offset = 1;
            int count = groups.size();
            for (int i = 0; i < count; ++i) {
                List<T> list =  children.get(i);
                int index = list.indexOf(item);
                if (index != -1) {
                    if (i == group) {
                        list.remove(item);
                        notifyItemRemoved(offset + index);
                        updateHeaderPositions();
                        break;
                    }
                }
                offset += list.size() + 1;
            }
        }

        /**
         * One row per group header plus one per child; sizes 2, 0 and 3 give 3 + 5 = 8.
         */
        @Override
        public int getItemCount() {
            int count = groups.size();
            for (List<T> objlist : children) {
                count += objlist.size();
            }
            return count;
        }

        @Override
        public ExpandableChildViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Values from 0x400 up are child types, shifted back before the subclass sees them, so
            // getGroupViewType must stay below 0x400 and getChildViewType must not be negative, or
            // rows reach the wrong factory. Child type 1 arrives as 1025 and is passed on as 1.
            return viewType >= 0x400 ? onCreateChildViewHolder(viewGroup, viewType - 0x400) : onCreateGroupViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(ExpandableChildViewHolder viewHolder, int position) {
            // Walks the groups tracking each header: the header position binds as a group, and
            // rows strictly between it and the next header bind as children with index position
            // minus header minus 1. The casts rely on the holder built for that row type, and a
            // position past the end binds nothing.
            int groupsCount = groups.size();
            int offset = 0;
            for (int i = 0; i < groupsCount; ++i) {
                int groupIndex = offset;
                offset += (children.get(i).size()+ 1);
                if (position == groupIndex) {
                    onBindGroupViewHolder((GVH)viewHolder, i);
                    break;
                }
                else if (position > groupIndex && position < offset) {
                    onBindChildViewHolder((VH)viewHolder, i, position - groupIndex - 1);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Same walk as onBindViewHolder; a position that matches no row keeps type 0.
            int groupsCount = groups.size();
            int viewType = 0;
            int offset = 0;
            for (int i = 0; i < groupsCount; ++i) {
                int groupIndex = offset;
                offset += (children.get(i).size() + 1);
                if (position == groupIndex) {
                    viewType = getGroupViewType(i);
                    break;
                }
                else if (position > groupIndex && position < offset) {
                    viewType = 0x400 + getChildViewType(i, position - groupIndex - 1);
                    break;
                }
            }
            return viewType;
        }

        /**
         * Subclass hooks; the view types passed in are the values from getGroupViewType and
         * getChildViewType, already unshifted.
         */
        public abstract GVH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);
        public abstract VH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);
        public abstract void onBindGroupViewHolder(GVH viewHolder, int groupIndex);
        public abstract void onBindChildViewHolder(VH viewHolder, int groupIndex, int childIndex);
        /**
         * By default each row kind has a single view type.
         */
        public int getGroupViewType(int groupIndex) { return 0; }
        public int getChildViewType(int groupIndex, int childIndex) { return 0; }

        /**
         * Flat position of each group's header, indexed by group; rebuilt by updateHeaderPositions
         * and read by the click-position lookups.
         */
        private List<Integer> headerPositions = Lists.newArrayList();
        private List<List<T>> children;
        private List<S> groups;
    }

    /**
     * Holds the adapter only weakly, so a holder kept elsewhere does not keep the adapter alive;
     * once it is collected, clicks are dropped.
     */
    public static class ExpandableChildViewHolder extends BaseViewHolder {
        WeakReference<ExpandableAdapter> adapterRef;

        public ExpandableChildViewHolder(ExpandableAdapter adapter, View view) {
            super(view);
            this.adapterRef = new WeakReference<ExpandableAdapter>(adapter);
        }

        public void setOnItemClickListener(final OnChildItemClickListener itemClickListener) {
            // null removes the click handler; otherwise each click goes through ClickThrottle
            // before reaching the listener.
            itemView.setOnClickListener( itemClickListener == null ? null : v -> postItemClick(itemClickListener, v));
        }

        private void postItemClick(OnChildItemClickListener itemClickListener, View view) {
            ClickThrottle.runThrottled(() -> notifyItemClick(itemClickListener, view));
        }

        /**
         * Group and child are read from the layout position when ClickThrottle runs the action,
         * not when the view was tapped.
         */
        private void notifyItemClick(OnChildItemClickListener itemClickListener, View view) {
            ExpandableAdapter adapter = adapterRef.get();
            if (adapter != null) {
                itemClickListener.onItemClick(view, adapter.findGroupByPosition(getLayoutPosition()), adapter.getChildPosition(getLayoutPosition()));
            }
        }
    }

    /**
     * Binds ButterKnife-annotated fields of subclasses to the item view in the constructor, so
     * those fields are ready before the holder is used.
     */
    public static class BaseViewHolder extends ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
            // rootView is assigned inside the bind call and is the same view as itemView.
            ButterKnife.bind(this, rootView = view);
        }

        public Context getViewContext() {
            return rootView.getContext();
        }

        /**
         * null clears the handler; otherwise clicks are passed to ClickThrottle.runThrottledFor
         * with 300L before the listener runs.
         */
        public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
            itemView.setOnClickListener( itemClickListener == null ? null : v -> postItemClick(itemClickListener, v));
        }

        private void postItemClick(OnItemClickListener itemClickListener, View view) {
            ClickThrottle.runThrottledFor(300L, () -> notifyItemClick(itemClickListener, view));
        }

        private void notifyItemClick(OnItemClickListener itemClickListener, View view) {
            // Reports the layout position, not the adapter position.
            itemClickListener.onItemClick(view, getLayoutPosition());
        }

        private boolean dispatchItemLongClick(OnItemLongClickListener itemLongClickListener, View view) {
            return itemLongClickListener.onItemLongClick(view, getLayoutPosition());
        }

        /**
         * Long clicks bypass ClickThrottle and return the listener's answer directly, so the
         * listener decides whether the click is consumed; null clears the handler.
         */
        public void setOnItemLongClickListener(final OnItemLongClickListener itemLongClickListener) {
            itemView.setOnLongClickListener (
                itemLongClickListener == null ? null : (View v) -> dispatchItemLongClick(itemLongClickListener, v));
        }

        private View rootView;
    }

    /**
     * Holds context and fragment only through weak references, so the adapter does not keep them
     * alive; once collected, getContext and getFragment return null, and getString,
     * getFormattedString and getResources then throw NullPointerException.
     */
    private static abstract class ContextAwareAdapter<VH extends ViewHolder> extends Adapter<VH> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<Fragment> fragmentRef;

        public ContextAwareAdapter(Context context) {
            this(context, null);
        }

        ContextAwareAdapter(Context context, Fragment fragment) {
            // A null fragment is wrapped too, giving a reference whose get() always returns null.
            this.contextRef = new WeakReference(context);
            this.fragmentRef = new WeakReference(fragment);
        }

        public View createItemView(ViewGroup viewGroup, @LayoutRes int resId) {
            // Inflates with the parent's own context, which can differ from the stored one.
            return inflateItemView(viewGroup.getContext(), viewGroup, resId);
        }

        public View inflateItemView(Context context, ViewGroup viewGroup, @LayoutRes int resId) {
            // attachToRoot is false: the parent's layout params are applied, but RecyclerView
            // attaches the view itself later.
            return LayoutInflater.from(context).inflate(resId, viewGroup, false);
        }

        public String getString(@StringRes int resId) {
            return getContext().getString(resId);
        }

        public String getFormattedString(@StringRes int resId, Object... args) {
            return getContext().getString(resId, args);
        }

        /**
         * Unchecked cast to whatever fragment type the caller assigns to; a wrong type fails only
         * where the result is used.
         */
        public <S extends Fragment> S getFragment() {
            return (S)fragmentRef.get();
        }

        public Context getContext() {
            return contextRef.get();
        }

        public Resources getResources() {
            return contextRef.get().getResources();
        }
    }

    /**
     * Adds spacing below every item except the last, and optionally above the first and below the
     * last. With spacing 8, four items and both flags false, bottoms are 8, 8, 8 and 0; includeTop
     * adds a top of 8 to item 0.
     */
    public static class EdgeSpacingDecoration extends BaseItemDecoration {

        private final int spacing;
        private final boolean includeTop;
        private final boolean includeBottom;

        public EdgeSpacingDecoration(int spacing) {
            this(spacing, false, false);
        }

        public EdgeSpacingDecoration(int spacing, boolean includeTop, boolean includeBottom) {
            this.spacing = spacing;
            this.includeTop = includeTop;
            this.includeBottom = includeBottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            // Rows of excluded view types keep zero offsets.
            if (isViewTypeExcluded(parent, position)) return;

            if (includeTop) {
                if (position == 0) {
                    outRect.top = spacing;
                }
            }

            // The last position is measured against parent.getAdapter(), which on an
            // AppRecyclerView returns the unwrapped adapter.
            if (position == parent.getAdapter().getItemCount() - 1) {
                if (includeBottom) {
                    outRect.bottom = spacing;
                }
            }
            else {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Puts the gap on the end side of each item except the last: right in left-to-right layouts,
     * left when ViewUtils.isRtl() is true. No vertical offset is set, which suits horizontally
     * laid out lists.
     */
    public static class ItemSpacingDecoration extends BaseItemDecoration {

        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) { // all but the last item
                if (ViewUtils.isRtl()) {
                    outRect.left = spacing;
                }
                else {
                    outRect.right = spacing;
                }
            }
        }
    }

    /**
     * Shared exclusion list for subclasses; types are matched by the adapter's getItemViewType at
     * a position, and excludeViewType returns this so calls can be chained.
     */
    public static class BaseItemDecoration extends ItemDecoration {
        private final List<Integer> excludedViewTypes = Lists.newArrayList();

        public boolean isViewTypeExcluded(RecyclerView parent, int position)
        {
            // contains() compares boxed Integer values with equals, so types match by value.
            return excludedViewTypes.contains(parent.getAdapter().getItemViewType(position));
        }

        public BaseItemDecoration excludeViewType(int viewType) {
            excludedViewTypes.add(viewType);
            return this;
        }
    }

    /**
     * Reserves room for the divider before every item from position 1 on and draws the drawable
     * along the end edge of visible items over the content. Works only with LinearLayoutManager
     * and its subclasses; other managers make it throw IllegalStateException.
     */
    public static class DividerItemDecoration extends BaseItemDecoration {

        private Drawable divider;
        private Rect padding;

        public DividerItemDecoration(Context context, int paddingStart) {
            this(context, R.drawable.divider, paddingStart);
        }

        public DividerItemDecoration(Context context, int resId, int paddingStart) {
            divider = context.getResources().getDrawable(resId);
            // Only the start inset is set; top, right and bottom stay 0, and onDrawOver puts
            // padding.left on the start side in either layout direction.
            padding = new Rect(paddingStart, 0, 0, 0);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Positions below 1, including NO_POSITION, get no offset, so no room is reserved
            // before the first item.
            super.getItemOffsets(outRect, view, parent, state);
            if (divider == null) {
                return;
            }
            if (parent.getChildAdapterPosition(view) < 1) {
                return;
            }

            // LinearLayout.VERTICAL and LinearLayoutManager.VERTICAL share the value 1, so
            // comparing across the two classes works.
            if (getOrientation(parent) == LinearLayout.VERTICAL) {
                outRect.top = divider.getIntrinsicHeight();
            } else {
                // In a horizontal list the gap goes on the start side: right in RTL, left
                // otherwise.
                if (androidx.appcompat.widget.ViewUtils.isLayoutRtl(parent)) {
                    outRect.right = divider.getIntrinsicWidth();
                } else {
                    outRect.left = divider.getIntrinsicWidth();
                }
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent) {
            // Without a drawable nothing of its own is drawn.
            if (divider == null) {
                super.onDrawOver(canvas, parent);
                return;
            }

            int orientation = getOrientation(parent);
            boolean isReverseLayout = isReverseLayout(parent);
            int left;
            int right;
            int top;
            int bottom;
            int size;

            // Vertical lists fix the horizontal extent once from parent padding and the start
            // inset, horizontal ones the vertical extent from parent padding; the other axis is
            // set per child in the loop.
            if (getOrientation(parent) == LinearLayout.VERTICAL) {
                size = divider.getIntrinsicHeight();
                left = parent.getPaddingStart() + (androidx.appcompat.widget.ViewUtils.isLayoutRtl(parent) ? padding.right : padding.left);
                right = parent.getWidth() - parent.getPaddingEnd() - (androidx.appcompat.widget.ViewUtils.isLayoutRtl(parent) ? padding.left : padding.right);

                top = 0;
                bottom = 0;
            } else {
                size = divider.getIntrinsicWidth();
                top = parent.getPaddingTop() + padding.top;
                bottom = parent.getHeight() - parent.getPaddingBottom() - padding.bottom;

                left = 0;
                right = 0;
            }

            int childCount = parent.getChildCount();

            // Stops before the last attached child, so no divider follows it; 5 visible children
            // get at most 4 dividers.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                Logger.debug(TAG, "onDrawOver: view_type@" + i + ": " + parent.getAdapter().getItemViewType(i) + ", view_type@" + i + ": " +
                        parent.getAdapter().getItemViewType(i) + ", contains: " + isViewTypeExcluded(parent, i) + ", isReverseLayout: " + isReverseLayout +
                        ", top: " + child.getTop());
                // Children without an adapter position and excluded view types are skipped.
                if (position != NO_POSITION && !isViewTypeExcluded(parent, position)) {
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    if (orientation == LinearLayout.VERTICAL) {
                        // The divider starts at the child's bottom edge less its bottom margin and
                        // is size pixels tall.
                        top = child.getBottom() - params.bottomMargin;
                        bottom = top + size;
                    } else {
                        // In reverse layouts the divider ends at the child's edge less its end
                        // margin, that edge being the child's left in RTL and its right otherwise.
                        // In normal layouts it lies just outside the child: left of it in RTL,
                        // right of it otherwise.
                        if (isReverseLayout) {
                            right = (androidx.appcompat.widget.ViewUtils.isLayoutRtl(parent) ? child.getLeft() : child.getRight()) - params.getMarginEnd();
                            left = right - size;
                        } else {
                            if (androidx.appcompat.widget.ViewUtils.isLayoutRtl(parent)) {
                                right = child.getLeft() - params.getMarginEnd();
                                left = right - size;
                            } else {
                                left = child.getRight() + params.getMarginEnd();
                                right = left + size;
                            }
                        }
                    }
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }

        /**
         * getOrientation and isReverseLayout both reject non-linear managers; GridLayoutManager
         * extends LinearLayoutManager and is accepted.
         */
        int getOrientation(RecyclerView parent) {
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }

            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }

        boolean isReverseLayout(RecyclerView parent) {
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }

            return ((LinearLayoutManager) parent.getLayoutManager()).getReverseLayout();
        }
    }

    /**
     * Spreads spacing so every grid column gives up the same width. position is shifted by
     * headerOffset so rows before the grid do not count, and items whose span size equals
     * spanCount keep no offsets.
     */
    public static class GridSpacingDecoration extends ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        private int headerOffset;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerOffset) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerOffset = headerOffset;
        }

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this(spanCount, spacing, includeEdge, 0);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Requires a GridLayoutManager; any other manager fails this cast with
            // ClassCastException.
            if (( (GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position) == spanCount) return;
            position -= headerOffset;
            int column = position % spanCount; // item column
            int row = position / spanCount; // item row

            if (includeEdge) {
                // Edge mode: with spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of
                // 30/10, 20/20 and 10/30, so each column gives up 40 and neighbours meet at 10 +
                // 20 = 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row adds a top gap while every row adds a bottom one, so rows are
                // spacing apart and the grid has spacing at both ends.
                if (row == 0) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Inner mode: outer columns get 0 on the outside and spacing/2 inside, so spacing
                // 30 gives 0/15, 15/15 and 15/0 across three columns; integer division drops 1
                // from an odd spacing.
                outRect.left = column == 0 ? 0 : spacing / 2;
                outRect.right = column == spanCount - 1 ? 0 : spacing / 2;
                outRect.top = row == 0 ? 0 : spacing / 2;
                outRect.bottom = spacing / 2;
            }
        }

        /**
         * Sets padding on the view itself instead of decoration offsets, with no header shift,
         * replacing any padding already there. In edge mode outer edges get full spacing and inner
         * edges half, and the bottom is half in the first row and full below it.
         */
        public static void applyGridPadding(View view, int spacing, int spanCount, int position, boolean includeEdge) {
            int column = position % spanCount; // item column
            int row = position / spanCount; // item row
            Rect padding = new Rect();

            if (includeEdge) {
                padding.left = column == 0 ? spacing : spacing / 2;
                padding.right = column == spanCount - 1 ? spacing : spacing / 2;
                padding.top = row == 0 ? spacing : spacing / 2;
                padding.bottom = position < spanCount ? spacing / 2 : spacing;
            } else {
                padding.left = column == 0 ? 0 : spacing / 2;
                padding.right = column == spanCount - 1 ? 0 : spacing / 2;
                padding.top = row == 0 ? 0 : spacing / 2;
                padding.bottom = spacing / 2;
            }
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
}
