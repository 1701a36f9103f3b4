/*
 * Binds a RedeemPage's views through RedeemPage$$ViewBinder; the returned Unbinder is kept final,
 * so unbind() always releases the bindings made in the constructor.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RedeemPage$$ViewBinder. */
public class RedeemPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public RedeemPage_ViewBinding(RedeemPage target, View source) {
    unbinder = new RedeemPage$$ViewBinder<RedeemPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
