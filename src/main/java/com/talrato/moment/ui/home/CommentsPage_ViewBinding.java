/*
 * Construction binds the page's views via the older $$ViewBinder, and unbind passes the call on to
 * the Unbinder that bind returned.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CommentsPage$$ViewBinder. */
public class CommentsPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CommentsPage_ViewBinding(CommentsPage target, View source) {
    // Finder.VIEW searches within source.
    unbinder = new CommentsPage$$ViewBinder<CommentsPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
