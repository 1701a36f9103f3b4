package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.widget.AppRecyclerView;

/**
 * Base of the profile rows. Each row keeps the ProfileAdapter that made it, which hands it the
 * page, the actions and the shared row state, and is bound with the data of its kind.
 */
public abstract class ProfileViewHolder<T> extends AppRecyclerView.BaseViewHolder {

    protected ProfileAdapter adapter;

    public ProfileViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    public void bind(ProfileAdapter adapter, T data) {
        bindData(adapter, data);
    }

    public void bindData(ProfileAdapter adapter, T data) {
        this.adapter = adapter;
    }

    public LayerFragment getBasePage() {
        return (LayerFragment) adapter.getFragment();
    }

    public String getString(@StringRes int resId) {
        return getViewContext().getString(resId);
    }
}
