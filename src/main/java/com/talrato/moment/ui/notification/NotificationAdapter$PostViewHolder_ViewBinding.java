/*
 * Binds a NotificationAdapter.PostViewHolder's views by delegating to its $$ViewBinder with
 * Finder.VIEW over the row's source view, and stores the returned Unbinder.
 */
package com.talrato.moment.ui.notification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation NotificationAdapter$PostViewHolder$$ViewBinder. */
public class NotificationAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public NotificationAdapter$PostViewHolder_ViewBinding(NotificationAdapter.PostViewHolder target, View source) {
    unbinder = new NotificationAdapter$PostViewHolder$$ViewBinder<NotificationAdapter.PostViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Release is delegated as is; this wrapper keeps no state besides the Unbinder.
    unbinder.unbind();
  }
}
