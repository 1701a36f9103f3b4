/*
 * Binds the page through the older $$ViewBinder the moment it is constructed, and unbind goes to
 * the stored Unbinder.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RecommendFriendsPage$$ViewBinder. */
public class RecommendFriendsPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public RecommendFriendsPage_ViewBinding(RecommendFriendsPage target, View source) {
    // Finder.VIEW searches within source.
    unbinder = new RecommendFriendsPage$$ViewBinder<RecommendFriendsPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
