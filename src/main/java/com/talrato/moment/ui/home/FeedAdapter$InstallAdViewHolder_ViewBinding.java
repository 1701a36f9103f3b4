/*
 * Binding runs in the constructor through the older $$ViewBinder, and unbind forwards to the
 * Unbinder that bind handed back.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$InstallAdViewHolder$$ViewBinder. */
public class FeedAdapter$InstallAdViewHolder_ViewBinding implements Unbinder {
  /**
   * The Unbinder is set once here; the binder itself is not retained.
   */
  private final Unbinder unbinder;

  public FeedAdapter$InstallAdViewHolder_ViewBinding(FeedAdapter.InstallAdViewHolder target, View source) {
    unbinder = new FeedAdapter$InstallAdViewHolder$$ViewBinder<FeedAdapter.InstallAdViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
