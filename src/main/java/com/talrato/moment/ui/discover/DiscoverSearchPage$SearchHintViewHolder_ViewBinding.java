/*
 * Construction binds the holder through the older $$ViewBinder, and the resulting Unbinder is kept
 * so that unbind can hand off to it.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DiscoverSearchPage$SearchHintViewHolder$$ViewBinder. */
public class DiscoverSearchPage$SearchHintViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DiscoverSearchPage$SearchHintViewHolder_ViewBinding(DiscoverSearchPage.SearchHintViewHolder target, View source) {
    // The views are looked up in source right now, so source must already contain them.
    unbinder = new DiscoverSearchPage$SearchHintViewHolder$$ViewBinder<DiscoverSearchPage.SearchHintViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
