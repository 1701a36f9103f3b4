/*
 * Binds a MarketCategoryPage via MarketCategoryPage$$ViewBinder with Finder.VIEW, so views are
 * found under source, and forwards unbind() to the Unbinder that call returned.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MarketCategoryPage$$ViewBinder. */
public class MarketCategoryPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MarketCategoryPage_ViewBinding(MarketCategoryPage target, View source) {
    unbinder = new MarketCategoryPage$$ViewBinder<MarketCategoryPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
