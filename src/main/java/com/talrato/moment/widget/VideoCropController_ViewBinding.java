/*
 * Binding happens in the constructor: the binder, given Finder.VIEW, the target and the source
 * view, returns an Unbinder that is kept so unbind can undo the binding.
 */
package com.talrato.moment.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VideoCropController$$ViewBinder. */
public class VideoCropController_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public VideoCropController_ViewBinding(VideoCropController target, View source) {
    unbinder = new VideoCropController$$ViewBinder<VideoCropController>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
