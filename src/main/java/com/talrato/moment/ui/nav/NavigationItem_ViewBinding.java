/*
 * Binds a NavigationItem through NavigationItem$$ViewBinder, searching for views under source, and
 * passes unbind() straight to the Unbinder that binding returned.
 */
package com.talrato.moment.ui.nav;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation NavigationItem$$ViewBinder. */
public class NavigationItem_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public NavigationItem_ViewBinding(NavigationItem target, View source) {
    unbinder = new NavigationItem$$ViewBinder<NavigationItem>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
