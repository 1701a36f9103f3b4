/*
 * Binds a BankPage.ViewHolder by delegating to BankPage$ViewHolder$$ViewBinder, and keeps the
 * Unbinder it returns so unbind() can release those views later.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation BankPage$ViewHolder$$ViewBinder. */
public class BankPage$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public BankPage$ViewHolder_ViewBinding(BankPage.ViewHolder target, View source) {
    // Finder.VIEW makes the lookup search inside source.
    unbinder = new BankPage$ViewHolder$$ViewBinder<BankPage.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
