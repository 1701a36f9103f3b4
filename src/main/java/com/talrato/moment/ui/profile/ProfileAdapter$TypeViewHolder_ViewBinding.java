/*
 * Binds a ProfileAdapter.TypeViewHolder by delegating to ProfileAdapter$TypeViewHolder$$ViewBinder
 * over source, and keeps the Unbinder for unbind().
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileAdapter$TypeViewHolder$$ViewBinder. */
public class ProfileAdapter$TypeViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileAdapter$TypeViewHolder_ViewBinding(ProfileAdapter.TypeViewHolder target, View source) {
    // Finder.VIEW searches the holder's item view, which is passed in as source.
    unbinder = new ProfileAdapter$TypeViewHolder$$ViewBinder<ProfileAdapter.TypeViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
