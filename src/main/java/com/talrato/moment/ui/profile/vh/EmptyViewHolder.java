package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;

/**
 * The row shown for a kind the profile has no row for: the empty-state text, set by the adapter.
 */
public class EmptyViewHolder extends ProfileViewHolder<User> {

    public EmptyViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }
}
