/*
 * Construction binds the page's views through the older $$ViewBinder right away, and unbind later
 * forwards to the Unbinder that call produced.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverRecommendedUsersPage$$ViewBinder. */
public class DiscoverRecommendedUsersPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverRecommendedUsersPage_ViewBinding(DiscoverRecommendedUsersPage target, View source) {
    // The views are searched for inside source, so they must already be there when this runs.
    unbinder = new DiscoverRecommendedUsersPage$$ViewBinder<DiscoverRecommendedUsersPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
