/*
 * Adapts the older $$ViewBinder to Unbinder: the constructor does the binding, and unbind passes
 * it on to the returned Unbinder.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverSearchPage$SearchActivityViewHolder$$ViewBinder. */
public class DiscoverSearchPage$SearchActivityViewHolder_ViewBinding implements Unbinder {
  /**
   * This is set once in the constructor and is the only link back to the binding for unbind.
   */
  private final Unbinder unbinder;

  public DiscoverSearchPage$SearchActivityViewHolder_ViewBinding(DiscoverSearchPage.SearchActivityViewHolder target, View source) {
    // Finder.VIEW searches the source view tree, not an activity window.
    unbinder = new DiscoverSearchPage$SearchActivityViewHolder$$ViewBinder<DiscoverSearchPage.SearchActivityViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
