package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation BankPage$$ViewBinder. */
public class BankPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public BankPage_ViewBinding(BankPage target, View source) {
    unbinder = new BankPage$$ViewBinder<BankPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
