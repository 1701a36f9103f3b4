/*
 * Binds a ProfileAdapter.UserViewHolder's views through its $$ViewBinder, searching source with
 * Finder.VIEW, and keeps the Unbinder that bind returns.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileAdapter$UserViewHolder$$ViewBinder. */
public class ProfileAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileAdapter$UserViewHolder_ViewBinding(ProfileAdapter.UserViewHolder target, View source) {
    unbinder = new ProfileAdapter$UserViewHolder$$ViewBinder<ProfileAdapter.UserViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Unbinding is passed straight to that Unbinder.
    unbinder.unbind();
  }
}
