/*
 * Wraps the binder of MarketHomePage.ItemAdapter.ViewHolder: the constructor binds the holder's
 * views from source and stores the returned Unbinder.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketHomePage$ItemAdapter$ViewHolder$$ViewBinder. */
public class MarketHomePage$ItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketHomePage$ItemAdapter$ViewHolder_ViewBinding(MarketHomePage.ItemAdapter.ViewHolder target, View source) {
    // A new $$ViewBinder is made for each holder, and Finder.VIEW searches only this row's source
    // view.
    unbinder = new MarketHomePage$ItemAdapter$ViewHolder$$ViewBinder<MarketHomePage.ItemAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
