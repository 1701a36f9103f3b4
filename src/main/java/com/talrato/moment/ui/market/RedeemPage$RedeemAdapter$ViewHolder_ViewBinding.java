/*
 * Binds the views of a RedeemPage.RedeemAdapter.ViewHolder by handing target and source to its
 * $$ViewBinder, and keeps the returned Unbinder for unbind().
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RedeemPage$RedeemAdapter$ViewHolder$$ViewBinder. */
public class RedeemPage$RedeemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public RedeemPage$RedeemAdapter$ViewHolder_ViewBinding(RedeemPage.RedeemAdapter.ViewHolder target, View source) {
    // Finder.VIEW searches the row's source view, not an activity.
    unbinder = new RedeemPage$RedeemAdapter$ViewHolder$$ViewBinder<RedeemPage.RedeemAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
