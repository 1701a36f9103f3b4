/*
 * Butter Knife binding for the conversation page. It fills the swipe container and list view from
 * the page's layout, and both are required views. unbind nulls them and throws if called a second
 * time.
 */
package com.talrato.moment.ui.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class ConversationPage_ViewBinding implements Unbinder {
  private ConversationPage target;

  public ConversationPage_ViewBinding(ConversationPage target, View source) {
    this.target = target;

    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ConversationPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.listView = null;
  }
}
