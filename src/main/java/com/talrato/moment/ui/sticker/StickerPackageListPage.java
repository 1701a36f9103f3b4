/*
 * Abstract fragment base for a vertical list of sticker packages; subclasses supply the layout,
 * the adapter, the loading logic and the selection handling. setContentView2 inflates the subclass
 * layout, wires the list view and configures an optional swipe container, and onViewCreated then
 * turns the loading indicator on. A load request from the swipe container runs loadMore on the UI
 * thread, which asks hasMore (by default loadPackages) and turns off further load requests when it
 * returns false. Loaded packages are handed to the adapter by setPackages or onPackagesLoaded, and
 * both stop the loading indicator.
 */
package com.talrato.moment.ui.sticker;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;

import java.util.Collection;

public abstract class StickerPackageListPage extends LayerFragment {
	@BindView(R.id.listview)
	protected AdaptedRecyclerView mListView;
    @BindView(R.id.swipe_container)
    protected AdaptedSwipeRefreshLayout mSwipeContainer;

    protected abstract AdaptedRecyclerView.ListAdapter createAdapter();
    /**
     * By default each load request also starts a load, and a false return means no more packages,
     * so loadMore disables the load gesture.
     */
    protected boolean hasMore() { return loadPackages(); }
    protected abstract boolean loadPackages();
    protected abstract int getPageLayoutId();
    protected abstract void onPackageSelected(StickerPackage pkg);

    /**
     * Held in a field so that a single listener instance is registered with the swipe container.
     */
    private final AdaptedSwipeRefreshLayout.OnLoadListener loadListener = this::onLoadMore;

    private void onLoadMore() {
        // Posts the check to the UI thread, so loadMore's view calls and setLoadEnabled run there.
        runOnUiThread(this::loadMore);
    }

    /**
     * isAdded and the null check cover a fragment that was detached before the posted call ran,
     * and a layout without a swipe container.
     */
    private void loadMore() {
        // stop offering further loads once nothing more is available
        if (isAdded() && mSwipeContainer != null && !hasMore())
            mSwipeContainer.setLoadEnabled(false);
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        // Whatever getPageLayoutId returns is passed straight to inflateView, so each subclass
        // picks what gets inflated.
        inflateView(getPageLayoutId(), container, false);

        // The pull-to-refresh gesture stays off and loading starts disabled; showLoading, called
        // from onViewCreated, turns loading on.
        if (mSwipeContainer != null) {
            mSwipeContainer.setEnabled(false);
            mSwipeContainer.setLoadEnabled(false);
            mSwipeContainer.setOnLoadListener(loadListener);
        }

        // recycle view
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The other methods cast getAdapter() to ListAdapter, so this adapter is the one they read
        // and fill.
        mListView.setAdapter(createAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
    }

    @Override
    public boolean onBackPressed() {
        // The back press always finishes the page with RESULT_OK and is consumed by returning
        // true.
        popAndDeliverResult(Activity.RESULT_OK);
        return true;
    }

    // ends the page, handing the result to the page that opened it
    protected void popAndDeliverResult(int resultCode) {
        finishFragment(resultCode);
    }

    protected void showLoading() {
        if (mSwipeContainer != null) {
            mSwipeContainer.setLoadEnabled(true);
            mSwipeContainer.setLoading(true);
        }
    }

    protected void removePackage(StickerPackage sp) {
        // The package is removed from the sticker manager first, so the rows redrawn below reflect
        // the removal.
        ServiceLocator.getInstance(getContext()).stickerManager.remove(sp);

        AdaptedRecyclerView.ListAdapter adapter = ((AdaptedRecyclerView.ListAdapter) mListView.getAdapter());
        LinearLayoutManager llm = (LinearLayoutManager) mListView.getLayoutManager();
        int ix, end;
        // Only visible rows are checked, and a matching row is redrawn in place rather than
        // removed. With rows 3 to 6 visible, positions 3, 4, 5 and 6 are compared to sp; an empty
        // list yields NO_POSITION and the loop is skipped.
        for (ix = llm.findFirstVisibleItemPosition(), end = llm.findLastVisibleItemPosition(); ix != RecyclerView.NO_POSITION && ix <= end; ix++) {
            if (sp.equals(adapter.get2(ix)))
                adapter.notifyItemChanged(ix);
        }
    }

    /** Shows these packages in place of the rows, and ends the loading. */
    protected void setPackages(Collection<? extends StickerPackage> collection) {
        ((AdaptedRecyclerView.ListAdapter) mListView.getAdapter()).setItems(collection);
        // Only the spinner stops here; load requests stay enabled until loadMore turns them off.
        if (mSwipeContainer != null)
            mSwipeContainer.setLoading(false);
    }

    public void onPackagesLoaded(Collection<? extends StickerPackage> collection) {
        ((AdaptedRecyclerView.ListAdapter) mListView.getAdapter()).addAll2(collection);

        // As in setPackages, the loading indicator stops but the load gesture keeps its current
        // state.
        if (mSwipeContainer != null)
            mSwipeContainer.setLoading(false);
    }
}
