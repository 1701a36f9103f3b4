/*
 * Binds a NotificationPage via NotificationPage$$ViewBinder using Finder.VIEW on source, and
 * forwards unbind() to the Unbinder stored from that single bind call.
 */
package com.talrato.moment.ui.notification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation NotificationPage$$ViewBinder. */
public class NotificationPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public NotificationPage_ViewBinding(NotificationPage target, View source) {
    unbinder = new NotificationPage$$ViewBinder<NotificationPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
