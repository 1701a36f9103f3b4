/*
 * Binds a ProfileHeaderView's fields by running ProfileHeaderView$$ViewBinder over source, and
 * keeps the returned Unbinder, which unbind() calls to release them.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileHeaderView$$ViewBinder. */
public class ProfileHeaderView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileHeaderView_ViewBinding(ProfileHeaderView target, View source) {
    unbinder = new ProfileHeaderView$$ViewBinder<ProfileHeaderView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
