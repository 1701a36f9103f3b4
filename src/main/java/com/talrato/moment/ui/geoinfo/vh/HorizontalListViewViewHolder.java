/*
 * Sets up a geoinfo row that holds a title and a horizontal list. The constructor configures the
 * list once, and subclasses set the title text and the adapter.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

public class HorizontalListViewViewHolder extends BaseGeoinfoViewHolder {
  @BindView(R.id.listview) public RecyclerView listView;
  @BindView(R.id.textview) TextView title;

  public HorizontalListViewViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View view) {
    super(adapter, parent, view);
    // A horizontal, non-reversed layout, so items run left to right.
    listView.setLayoutManager(new LinearLayoutManager(getViewContext(), LinearLayoutManager.HORIZONTAL, false));
    listView.setItemAnimator(new DefaultItemAnimator());
    // Added once per holder in the constructor; adding it again on each bind would stack the 10dp
    // spacing.
    listView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(10.0F)));
  }
}
