/*
 * Binds BrowserActivity through BrowserActivity$$ViewBinder, with Finder.VIEW looking over the
 * source view. The returned unbinder is kept, and unbind passes the call on to it.
 */
package com.talrato.moment.ui.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation BrowserActivity$$ViewBinder. */
public class BrowserActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
    unbinder = new BrowserActivity$$ViewBinder<BrowserActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
