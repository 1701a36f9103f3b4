package com.talrato.moment.ui.studio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MainPage$$ViewBinder. */
public class MainPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MainPage_ViewBinding(MainPage target, View source) {
    unbinder = new MainPage$$ViewBinder<MainPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
