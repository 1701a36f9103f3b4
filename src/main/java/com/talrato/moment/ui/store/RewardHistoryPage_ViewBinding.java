/*
 * Fills the fragment's swipe layout and list fields from its inflated root, and unbind sets both
 * back to null. Unbinding twice throws IllegalStateException, because target is cleared on the
 * first call.
 */
package com.talrato.moment.ui.store;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class RewardHistoryPage_ViewBinding implements Unbinder {
  private RewardHistoryPage target;

  public RewardHistoryPage_ViewBinding(RewardHistoryPage target, View source) {
    this.target = target;

    // The layout must contain swipe_container as an AppSwipeRefreshLayout, or the lookup fails.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RewardHistoryPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
  }
}
