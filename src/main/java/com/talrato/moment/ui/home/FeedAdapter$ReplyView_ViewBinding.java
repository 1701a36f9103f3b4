/*
 * Construction binds the view's children through the older $$ViewBinder, and unbind forwards to
 * the Unbinder that call produced.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$ReplyView$$ViewBinder. */
public class FeedAdapter$ReplyView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$ReplyView_ViewBinding(FeedAdapter.ReplyView target, View source) {
    // The lookup runs inside source right away.
    unbinder = new FeedAdapter$ReplyView$$ViewBinder<FeedAdapter.ReplyView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
