/*
 * Puts the older $$ViewBinder behind the Unbinder interface: construction binds the holder's views
 * at once, and the Unbinder it returns is kept for unbind.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverPageAdapter$RecommendedUserViewHolder$$ViewBinder. */
public class DiscoverPageAdapter$RecommendedUserViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the only handle on the older binder's unbinding; the binder object itself is not kept
   * after the constructor.
   */
  private final Unbinder unbinder;

  public DiscoverPageAdapter$RecommendedUserViewHolder_ViewBinding(DiscoverPageAdapter.RecommendedUserViewHolder target, View source) {
    // A new binder is made for each holder.
    unbinder = new DiscoverPageAdapter$RecommendedUserViewHolder$$ViewBinder<DiscoverPageAdapter.RecommendedUserViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
