/*
 * Binds a ProfileAdapter.RecommendViewHolder's views through its $$ViewBinder with Finder.VIEW, so
 * lookups stay within source, and stores the returned Unbinder.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileAdapter$RecommendViewHolder$$ViewBinder. */
public class ProfileAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileAdapter$RecommendViewHolder_ViewBinding(ProfileAdapter.RecommendViewHolder target, View source) {
    unbinder = new ProfileAdapter$RecommendViewHolder$$ViewBinder<ProfileAdapter.RecommendViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Forwards the release to the delegate; because the field is final, this is always the
    // Unbinder obtained at construction.
    unbinder.unbind();
  }
}
