/*
 * Puts the older $$ViewBinder behind Unbinder: binding happens when this is built, and unbind goes
 * to the Unbinder it returned.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$PostViewHolder$$ViewBinder. */
public class FeedAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$PostViewHolder_ViewBinding(FeedAdapter.PostViewHolder target, View source) {
    // Finder.VIEW searches the source view tree.
    unbinder = new FeedAdapter$PostViewHolder$$ViewBinder<FeedAdapter.PostViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
