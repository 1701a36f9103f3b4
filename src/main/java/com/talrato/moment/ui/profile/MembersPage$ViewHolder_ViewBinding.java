/*
 * Binds a MembersPage.ViewHolder's views with MembersPage$ViewHolder$$ViewBinder over source, and
 * keeps the returned Unbinder so unbind() can release them.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MembersPage$ViewHolder$$ViewBinder. */
public class MembersPage$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MembersPage$ViewHolder_ViewBinding(MembersPage.ViewHolder target, View source) {
    // Finder.VIEW limits the lookup to this row's view.
    unbinder = new MembersPage$ViewHolder$$ViewBinder<MembersPage.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
