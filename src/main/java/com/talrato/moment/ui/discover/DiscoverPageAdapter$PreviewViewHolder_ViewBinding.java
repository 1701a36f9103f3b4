/*
 * Wraps the older $$ViewBinder behind Unbinder: the views are bound as soon as this is
 * constructed, and unbind passes straight on to the Unbinder that bind returned.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverPageAdapter$PreviewViewHolder$$ViewBinder. */
public class DiscoverPageAdapter$PreviewViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverPageAdapter$PreviewViewHolder_ViewBinding(DiscoverPageAdapter.PreviewViewHolder target, View source) {
    // Finder.VIEW looks up the views inside source, so source must already hold them at this
    // point.
    unbinder = new DiscoverPageAdapter$PreviewViewHolder$$ViewBinder<DiscoverPageAdapter.PreviewViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
