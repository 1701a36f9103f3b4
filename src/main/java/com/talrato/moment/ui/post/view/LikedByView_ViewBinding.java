/*
 * Connects LikedByView's three bound fields to views in its inflated layout and releases them
 * again. The constructor looks each one up by id and fails if it is missing or of another type.
 * unbind sets them back to null, and a second unbind throws because the first one clears the
 * target reference.
 */
package com.talrato.moment.ui.post.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.post.widget.PostInfoHeaderView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class LikedByView_ViewBinding implements Unbinder {
  private LikedByView target;

  public LikedByView_ViewBinding(LikedByView target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", PostInfoHeaderView.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LikedByView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.swipeContainer = null;
    target.listView = null;
  }
}
