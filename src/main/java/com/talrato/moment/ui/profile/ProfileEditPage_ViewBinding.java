/*
 * Binds a ProfileEditPage via ProfileEditPage$$ViewBinder, finding views under source with
 * Finder.VIEW, and releases them when unbind() forwards to the stored Unbinder.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ProfileEditPage$$ViewBinder. */
public class ProfileEditPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ProfileEditPage_ViewBinding(ProfileEditPage target, View source) {
    unbinder = new ProfileEditPage$$ViewBinder<ProfileEditPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
