/*
 * Binds the swipe-refresh container and the post grid of a SavedCollectionPostsPage from its
 * layout by resource id, and unbind nulls both fields again; unbind may run once, and a second
 * call throws IllegalStateException.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class SavedCollectionPostsPage_ViewBinding implements Unbinder {
  private SavedCollectionPostsPage target;

  public SavedCollectionPostsPage_ViewBinding(SavedCollectionPostsPage target, View source) {
    this.target = target;

    target.showroomPostLayout = Utils.findRequiredViewAsType(source, R.id.collection_post_swipe_container, "field 'showroomPostLayout'", AppSwipeRefreshLayout.class);
    target.showroomPostList = Utils.findRequiredViewAsType(source, R.id.collection_post_listview, "field 'showroomPostList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SavedCollectionPostsPage target = this.target;
    // The target is cleared before the fields, so the null check above triggers on any later
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showroomPostLayout = null;
    target.showroomPostList = null;
  }
}
