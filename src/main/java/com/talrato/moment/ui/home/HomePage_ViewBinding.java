package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation HomePage$$ViewBinder. */
public class HomePage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public HomePage_ViewBinding(HomePage target, View source) {
    unbinder = new HomePage$$ViewBinder<HomePage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
