/*
 * Binds a ProfileAdapter.InfoViewHolder's views by running its $$ViewBinder over source with
 * Finder.VIEW, and keeps the returned Unbinder.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileAdapter$InfoViewHolder$$ViewBinder. */
public class ProfileAdapter$InfoViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileAdapter$InfoViewHolder_ViewBinding(ProfileAdapter.InfoViewHolder target, View source) {
    unbinder = new ProfileAdapter$InfoViewHolder$$ViewBinder<ProfileAdapter.InfoViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Unbinding goes wholly through that stored Unbinder; this class only forwards the call.
    unbinder.unbind();
  }
}
