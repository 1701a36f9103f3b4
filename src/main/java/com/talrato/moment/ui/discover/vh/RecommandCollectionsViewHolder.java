/*
 * Sets up the bound listview as a horizontal, non-reversed list. It uses the default item animator
 * and leaves 8 dp between items, and no adapter is set here.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

public class RecommandCollectionsViewHolder extends AppRecyclerView.BaseViewHolder {

    @BindView(R.id.listview)
    public RecyclerView listView;

    public RecommandCollectionsViewHolder(View v) {
        super(v);
        // listView is used as soon as super(v) returns, so it must already be bound at that point.
        listView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(8)));
    }
}
