/*
 * Binds a MembersPage through MembersPage$$ViewBinder, finding views under source, and forwards
 * unbind() to the Unbinder that bind returned.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MembersPage$$ViewBinder. */
public class MembersPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MembersPage_ViewBinding(MembersPage target, View source) {
    unbinder = new MembersPage$$ViewBinder<MembersPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
