/*
 * Wraps the older $$ViewBinder: the constructor binds the holder's views at once and keeps the
 * returned Unbinder, which unbind then calls.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$ContentAdViewHolder$$ViewBinder. */
public class FeedAdapter$ContentAdViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$ContentAdViewHolder_ViewBinding(FeedAdapter.ContentAdViewHolder target, View source) {
    // A new binder is made for each holder, and the lookup runs inside source.
    unbinder = new FeedAdapter$ContentAdViewHolder$$ViewBinder<FeedAdapter.ContentAdViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
