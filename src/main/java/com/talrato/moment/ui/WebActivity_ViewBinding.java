package com.talrato.moment.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation WebActivity$$ViewBinder. */
public class WebActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public WebActivity_ViewBinding(WebActivity target, View source) {
    unbinder = new WebActivity$$ViewBinder<WebActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
