/*
 * Binds the holder as soon as it is constructed, through the older $$ViewBinder, and keeps the
 * Unbinder that unbind will call.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$RepostViewHolder$$ViewBinder. */
public class FeedAdapter$RepostViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$RepostViewHolder_ViewBinding(FeedAdapter.RepostViewHolder target, View source) {
    // Source must already contain the views here.
    unbinder = new FeedAdapter$RepostViewHolder$$ViewBinder<FeedAdapter.RepostViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
