/*
 * Adapts the older $$ViewBinder to Unbinder: the views are bound as the object is built, and
 * unbind goes to the stored Unbinder.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$AdViewHolder$$ViewBinder. */
public class FeedAdapter$AdViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$AdViewHolder_ViewBinding(FeedAdapter.AdViewHolder target, View source) {
    // Source must already contain the holder's views when this runs.
    unbinder = new FeedAdapter$AdViewHolder$$ViewBinder<FeedAdapter.AdViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
