/*
 * Binding happens in the constructor: the binder, given Finder.VIEW, the target and the source
 * view, returns an Unbinder that is kept for unbind to undo the binding.
 */
package com.talrato.moment.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation WarningMessageView$$ViewBinder. */
public class WarningMessageView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public WarningMessageView_ViewBinding(WarningMessageView target, View source) {
    unbinder = new WarningMessageView$$ViewBinder<WarningMessageView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
