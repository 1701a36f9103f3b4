/*
 * Adapts the older $$ViewBinder to the Unbinder interface: the constructor binds the header
 * holder's views at once, and unbind passes the call to the Unbinder that bind returned.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RecommendFriendsPage$RecommendFriendsAdapter$HeaderViewHolder$$ViewBinder. */
public class RecommendFriendsPage$RecommendFriendsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the only link to the binding after construction, because the binder object is not
   * kept.
   */
  private final Unbinder unbinder;

  public RecommendFriendsPage$RecommendFriendsAdapter$HeaderViewHolder_ViewBinding(RecommendFriendsPage.RecommendFriendsAdapter.HeaderViewHolder target, View source) {
    // The views are looked up inside source with Finder.VIEW.
    unbinder = new RecommendFriendsPage$RecommendFriendsAdapter$HeaderViewHolder$$ViewBinder<RecommendFriendsPage.RecommendFriendsAdapter.HeaderViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
