/*
 * Construction runs the older $$ViewBinder against the holder and its view, and unbind then
 * forwards to the Unbinder it returned.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RecommendFriendsPage$RecommendFriendsAdapter$ViewHolder$$ViewBinder. */
public class RecommendFriendsPage$RecommendFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is set once in the constructor and is all that unbind uses.
   */
  private final Unbinder unbinder;

  public RecommendFriendsPage$RecommendFriendsAdapter$ViewHolder_ViewBinding(RecommendFriendsPage.RecommendFriendsAdapter.ViewHolder target, View source) {
    // Source must already hold the views, since they are found right here.
    unbinder = new RecommendFriendsPage$RecommendFriendsAdapter$ViewHolder$$ViewBinder<RecommendFriendsPage.RecommendFriendsAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
