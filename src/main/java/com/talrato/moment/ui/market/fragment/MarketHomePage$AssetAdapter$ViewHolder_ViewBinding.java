/*
 * Binds a MarketHomePage.AssetAdapter.ViewHolder through its $$ViewBinder, looking views up under
 * the given source, and keeps the resulting Unbinder.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketHomePage$AssetAdapter$ViewHolder$$ViewBinder. */
public class MarketHomePage$AssetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketHomePage$AssetAdapter$ViewHolder_ViewBinding(MarketHomePage.AssetAdapter.ViewHolder target, View source) {
    unbinder = new MarketHomePage$AssetAdapter$ViewHolder$$ViewBinder<MarketHomePage.AssetAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Forwards to the delegate's Unbinder; nothing here tracks whether it was already called.
    unbinder.unbind();
  }
}
