/*
 * The constructor binds the views through the older $$ViewBinder, and unbind passes straight
 * through to the Unbinder it returned.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverSearchTabPage$$ViewBinder. */
public class DiscoverSearchTabPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverSearchTabPage_ViewBinding(DiscoverSearchTabPage target, View source) {
    // Source must already contain the views when this runs.
    unbinder = new DiscoverSearchTabPage$$ViewBinder<DiscoverSearchTabPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
