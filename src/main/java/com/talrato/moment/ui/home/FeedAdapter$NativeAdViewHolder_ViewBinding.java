/*
 * The holder is bound on construction via the older $$ViewBinder, and unbind passes straight on to
 * the resulting Unbinder.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FeedAdapter$NativeAdViewHolder$$ViewBinder. */
public class FeedAdapter$NativeAdViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FeedAdapter$NativeAdViewHolder_ViewBinding(FeedAdapter.NativeAdViewHolder target, View source) {
    // The views are looked up in source, which must already hold them.
    unbinder = new FeedAdapter$NativeAdViewHolder$$ViewBinder<FeedAdapter.NativeAdViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
