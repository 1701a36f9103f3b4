/*
 * Finds the swipe container and the list by id in the given view and assigns them to the
 * fragment's fields, throwing if either view is missing or has the wrong type. unbind nulls those
 * fields once and throws if it is called again.
 */
package com.talrato.moment.ui.profile.following;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class FollowingListFragment_ViewBinding implements Unbinder {
  private FollowingListFragment target;

  public FollowingListFragment_ViewBinding(FollowingListFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FollowingListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind fails the check above.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
  }
}
