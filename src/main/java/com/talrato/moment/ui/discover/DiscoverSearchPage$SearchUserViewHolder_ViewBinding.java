/*
 * Binding happens in the constructor via the older $$ViewBinder, and unbind passes the call on to
 * the Unbinder that bind returned.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverSearchPage$SearchUserViewHolder$$ViewBinder. */
public class DiscoverSearchPage$SearchUserViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverSearchPage$SearchUserViewHolder_ViewBinding(DiscoverSearchPage.SearchUserViewHolder target, View source) {
    // A new binder is made for each holder; only its Unbinder survives past this line.
    unbinder = new DiscoverSearchPage$SearchUserViewHolder$$ViewBinder<DiscoverSearchPage.SearchUserViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
