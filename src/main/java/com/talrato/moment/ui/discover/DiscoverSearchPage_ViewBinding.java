/*
 * Binds the page's views on construction through the older $$ViewBinder and keeps the returned
 * Unbinder, which unbind then calls.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverSearchPage$$ViewBinder. */
public class DiscoverSearchPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverSearchPage_ViewBinding(DiscoverSearchPage target, View source) {
    // The lookup runs within source, using Finder.VIEW.
    unbinder = new DiscoverSearchPage$$ViewBinder<DiscoverSearchPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
