/*
 * Binds the grid page's swipe layout and RecyclerView from R.id.swipe_container and R.id.listview,
 * and clears both on unbind. The stored target is nulled on the first unbind, so a second call
 * throws IllegalStateException.
 */
package com.talrato.moment.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class ViewAllFramysPage_ViewBinding implements Unbinder {
  private ViewAllFramysPage target;

  public ViewAllFramysPage_ViewBinding(ViewAllFramysPage target, View source) {
    this.target = target;

    // Both lookups are required and typed; the page layout must contain these ids with these view
    // classes.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ViewAllFramysPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
  }
}
