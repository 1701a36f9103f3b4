/*
 * Adds pull-to-load-more to a SwipeRefreshLayout that holds a RecyclerView. On the first measure
 * or layout, findRecyclerView takes the first RecyclerView child, attaches the scroll listener and
 * makes sure its adapter is an AppRecyclerView.LoadMoreAdapter. Each forward scroll runs
 * checkLoadMore, which calls setLoading(true) near the end of the list. setLoading flips the
 * shared atomic flag, calls the OnLoadListener and, after a delay, shows or hides the adapter's
 * loading state. Callers end a load with setLoading(false), or with resetLoading to start a fresh
 * list.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrato.moment.base.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppSwipeRefreshLayout extends SwipeRefreshLayout {
        static final String TAG = AppSwipeRefreshLayout.class.getSimpleName();

        /**
         * Guards against overlapping loads: setLoading only acts when this flag actually changes,
         * so repeated triggers while a load runs are ignored.
         */
        private final AtomicBoolean loading = new AtomicBoolean();
        private AppRecyclerView.LoadMoreAdapter wrapperAdapter;
        private OnLoadListener loadListener;
        private RecyclerView recyclerView;
        private boolean loadEnabled = true;

        /**
         * Largest first-visible position that started a load; scrolling back above it cannot
         * trigger another load until resetLoading sets it to 0.
         */
        private int lastLoadedPosition;
        private int visibleThreshold = 0;
        private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);

                final RecyclerView.LayoutManager layoutManager = v.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // GridLayoutManager extends LinearLayoutManager, so grids are handled here as
                    // well; the distance is taken along the list's own axis.
                    final int delta = (manager.getOrientation() != LinearLayoutManager.HORIZONTAL) ? dy : dx;
                    // Only forward scrolls (positive delta) can reach the end, so backward scrolls
                    // and zero-distance callbacks are skipped.
                    if (delta <= 0) return;
                    final int totalItemCount = layoutManager.getItemCount();
                    checkLoadMore(manager.findFirstVisibleItemPosition(), v.getChildCount(), totalItemCount, visibleThreshold);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView v, int state) {
                super.onScrollStateChanged(v, state);
            }

            void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount, int threshold) {
                // Example: 20 items, 5 child views, first visible 15, threshold 0 gives 20 - 5 <=
                // 15, so the end is reached; a threshold of 3 would fire from first visible 12.
                boolean reachBottom = totalItemCount - visibleItemCount <= firstVisibleItem + threshold;

                if (reachBottom && !loading.get() && firstVisibleItem >= lastLoadedPosition) {
                    lastLoadedPosition = firstVisibleItem;
                    setLoading(true);
                }
            }
        };


        public AppSwipeRefreshLayout(Context context) {
            this(context, null);
        }

        public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // With no child there is nothing to lay out or search, so the parent's layout is
            // skipped too.
            if (getChildCount() == 0) return;
            super.onLayout(changed, left, top, right, bottom);

            // The list and its adapter are usually attached after inflation, so the search is
            // repeated on each layout and measure until a RecyclerView is found.
            if (recyclerView == null) findRecyclerView();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (recyclerView == null) findRecyclerView();
        }


        private void findRecyclerView(){
            if (recyclerView != null) return;
            for (int i=0; i<getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    // Runs once per layout, because the early return above stops later searches
                    // after the first match.
                    recyclerView.addOnScrollListener(scrollListener);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter instanceof AppRecyclerView.LoadMoreAdapter) {
                        wrapperAdapter = (AppRecyclerView.LoadMoreAdapter) adapter;
                    } else {
                        // Any other adapter is wrapped and swapped in, so the adapter must be set
                        // before the first measure to get the load-more wrapper.
                        wrapperAdapter = AppRecyclerView.LoadMoreAdapter.wrap(getContext(), adapter);
                        recyclerView.setAdapter(wrapperAdapter);
                    }

                    final int initialCount = wrapperAdapter.getWrappedAdapter().getItemCount();
                    wrapperAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            super.onItemRangeInserted(positionStart, itemCount);
                            // Only when the list started empty does the first insert scroll to the
                            // top and remove this observer; otherwise it stays registered and does
                            // nothing.
                            if (itemCount > 0 && initialCount == 0) {
                                wrapperAdapter.unregisterAdapterDataObserver(this);
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    });

                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        final GridLayoutManager gridManager = (GridLayoutManager)lm;
                        // The previous lookup is kept so ordinary items keep their span sizes.
                        final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
                        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Positions where wrapperAdapter.a returns Integer.MAX_VALUE take
                                // gridManager.getSpanCount() spans; all others keep the original lookup's
                                // span size.
                                return wrapperAdapter.getItemViewType(position) == Integer.MAX_VALUE ? gridManager.getSpanCount() : originalLookup.getSpanSize(position);
                            }
                        });
                    }
                    break;
                }
            }
        }

        public void resetLoading() {
            // Clearing the position lets loading fire again from the top, for example after the
            // list is refreshed.
            lastLoadedPosition = 0;
            setLoading(false);
        }

        public void setVisibleThreadshold(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public void setLoadEnabled(boolean enabled) {
            // Loading is cleared before the flag is turned off, because setLoading does nothing
            // while loading is disabled.
            if (!enabled) setLoading(false);
            this.loadEnabled = enabled;
        }

        public void setLoading(boolean loading) {
            Logger.debug(TAG, "setLoading { loading: " + loading + ", enabled: " + loadEnabled + ", lock: " + this.loading.get() + " }");
            // compareAndSet(!loading, loading) succeeds only on a real change, so setLoading(true)
            // twice calls onLoad once.
            if (loadEnabled && this.loading.compareAndSet(!loading, loading)) {
                findRecyclerView();
                if (wrapperAdapter != null) {
                    // The adapter's loading state changes 100 ms later on the UI thread, while the
                    // listener below is called at once.
                    postDelayed(() -> setAdapterLoading(loading), 100);
                }
                if (loadListener != null && loading) loadListener.onLoad();
            }
        }

        private void setAdapterLoading(boolean loading) {
            wrapperAdapter.setLoading(loading);
        }

        public void setOnLoadListener(OnLoadListener l) {
            this.loadListener = l;
        }

        public interface OnLoadListener {
            void onLoad();
        }
    }
