/*
 * Binds ProfilePage's swipe container and RecyclerView from the layout by id, and clears both on
 * unbind.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ProfilePage_ViewBinding implements Unbinder {
  private ProfilePage target;

  public ProfilePage_ViewBinding(ProfilePage target, View source) {
    this.target = target;

    // Both views are required. A missing id or a view of another type fails with an error naming
    // the field.
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfilePage target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.listView = null;
  }
}
