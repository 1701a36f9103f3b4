/*
 * Binds a MarketHomePage by running MarketHomePage$$ViewBinder with Finder.VIEW over source, and
 * releases those bindings when unbind() forwards to the stored Unbinder.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketHomePage$$ViewBinder. */
public class MarketHomePage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketHomePage_ViewBinding(MarketHomePage target, View source) {
    unbinder = new MarketHomePage$$ViewBinder<MarketHomePage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
