/*
 * Holds a title and a horizontally scrolling RecyclerView for a profile section whose item type is
 * given by T.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;

public class ContentViewHolder<T> extends ProfileViewHolder<T> {

    @BindView(R.id.textview) TextView title;
    @BindView(R.id.listview) public RecyclerView listView;

    public ContentViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
        // listView is used right after super returns, so the superclass constructor must already
        // have bound the views; the list scrolls horizontally and is not reversed.
        listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
    }
}
