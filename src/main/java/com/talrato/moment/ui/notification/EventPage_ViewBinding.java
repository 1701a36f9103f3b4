/*
 * Binds the two views EventPage uses, the swipe container and the list, from an inflated root
 * view, and clears them again on unbind.
 */
package com.talrato.moment.ui.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class EventPage_ViewBinding implements Unbinder {
  private EventPage target;

  public EventPage_ViewBinding(EventPage target, View source) {
    this.target = target;

    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EventPage target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.listView = null;
  }
}
