/*
 * Wraps the $$ViewBinder's binding of AccountFastStartPage in the Unbinder contract: views are
 * bound from source when this object is built, and unbind releases them through the Unbinder that
 * binder returned.
 */
package com.talrato.moment.ui.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation AccountFastStartPage$$ViewBinder. */
public class AccountFastStartPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public AccountFastStartPage_ViewBinding(AccountFastStartPage target, View source) {
    unbinder = new AccountFastStartPage$$ViewBinder<AccountFastStartPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
