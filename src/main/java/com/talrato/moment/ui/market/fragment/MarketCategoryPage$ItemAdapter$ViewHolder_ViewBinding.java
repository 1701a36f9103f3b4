/*
 * Connects a MarketCategoryPage.ItemAdapter.ViewHolder to its row's views by delegating to the
 * matching $$ViewBinder, then keeps that binder's Unbinder for later release.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketCategoryPage$ItemAdapter$ViewHolder$$ViewBinder. */
public class MarketCategoryPage$ItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketCategoryPage$ItemAdapter$ViewHolder_ViewBinding(MarketCategoryPage.ItemAdapter.ViewHolder target, View source) {
    unbinder = new MarketCategoryPage$ItemAdapter$ViewHolder$$ViewBinder<MarketCategoryPage.ItemAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Unbinding is left entirely to the delegate; this class adds no checks of its own.
    unbinder.unbind();
  }
}
