package com.talrato.moment.ui.profile.adapter;

import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public abstract class BaseProfileAdapter<T, VH extends AppRecyclerView.BaseViewHolder> extends AppRecyclerView.BaseListAdapter<T, VH> {

    protected final ProfileAdapter adapter;

    public BaseProfileAdapter(ProfileAdapter adapter, List<T> items) {
        // The fragment comes from the wrapped ProfileAdapter rather than being passed in.
        super(adapter.getFragment(), items);
        this.adapter = adapter;
    }
}
