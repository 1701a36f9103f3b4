/*
 * Binds a MarketPage through MarketPage$$ViewBinder and holds the returned Unbinder; unbind() just
 * forwards to it, so both steps use the same binder's result.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketPage$$ViewBinder. */
public class MarketPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketPage_ViewBinding(MarketPage target, View source) {
    unbinder = new MarketPage$$ViewBinder<MarketPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
