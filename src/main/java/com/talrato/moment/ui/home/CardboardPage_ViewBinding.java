/*
 * Binds the page through the older $$ViewBinder during construction, and unbind later forwards to
 * the Unbinder returned.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CardboardPage$$ViewBinder. */
public class CardboardPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CardboardPage_ViewBinding(CardboardPage target, View source) {
    // The views are found inside source, which must already hold them.
    unbinder = new CardboardPage$$ViewBinder<CardboardPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
