/*
 * Binds a NotificationAdapter.StatusViewHolder's views through its $$ViewBinder, looking them up
 * under source, and keeps the returned Unbinder for unbind().
 */
package com.talrato.moment.ui.notification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation NotificationAdapter$StatusViewHolder$$ViewBinder. */
public class NotificationAdapter$StatusViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public NotificationAdapter$StatusViewHolder_ViewBinding(NotificationAdapter.StatusViewHolder target, View source) {
    // The binder's type argument matches the target type, so bind accepts the target directly.
    unbinder = new NotificationAdapter$StatusViewHolder$$ViewBinder<NotificationAdapter.StatusViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
