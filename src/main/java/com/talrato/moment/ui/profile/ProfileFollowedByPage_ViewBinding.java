package com.talrato.moment.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

/**
 * Fills ProfileFollowedByPage's swipe container and list fields by finding each id in the source
 * view with a typed, required lookup. A missing or wrongly typed view fails while binding.
 * unbind() nulls the target and both fields. Calling it twice throws IllegalStateException.
 */
public class ProfileFollowedByPage_ViewBinding implements Unbinder {
  private ProfileFollowedByPage target;

  public ProfileFollowedByPage_ViewBinding(ProfileFollowedByPage target, View source) {
    this.target = target;

    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfileFollowedByPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeContainer = null;
    target.mListView = null;
  }
}
