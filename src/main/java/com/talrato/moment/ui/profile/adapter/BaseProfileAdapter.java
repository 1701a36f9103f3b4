/*
 * Supplies the fragment from the given ProfileAdapter to the list adapter base. It routes
 * view-holder creation and binding to two abstract hooks, so subclasses implement
 * createItemViewHolder and bindItem instead of the RecyclerView callbacks.
 */
package com.talrato.moment.ui.profile.adapter;

import android.view.ViewGroup;

import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public abstract class BaseProfileAdapter<T, VH extends AppRecyclerView.BaseViewHolder> extends AppRecyclerView.BaseListAdapter<T, VH> {

    /**
     * Kept so subclasses can reach the owning ProfileAdapter.
     */
    protected final ProfileAdapter adapter;

    public BaseProfileAdapter(ProfileAdapter adapter, List<T> items) {
        super(adapter.getFragment(), items);
        this.adapter = adapter;
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, position);
    }
}
