/*
 * Binds an AdaptedNavigationView's fields by running AdaptedNavigationView$$ViewBinder over source
 * with Finder.VIEW; the Unbinder it returns is what unbind() later calls.
 */
package com.talrato.moment.ui.nav;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation AdaptedNavigationView$$ViewBinder. */
public class AdaptedNavigationView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public AdaptedNavigationView_ViewBinding(AdaptedNavigationView target, View source) {
    unbinder = new AdaptedNavigationView$$ViewBinder<AdaptedNavigationView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
