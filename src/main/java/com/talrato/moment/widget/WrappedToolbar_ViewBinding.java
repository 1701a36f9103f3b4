/*
 * Adapts the WrappedToolbar binder to Unbinder: the constructor binds the target's views out of
 * source at once, and unbind hands off to the Unbinder that binding returned.
 */
package com.talrato.moment.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation WrappedToolbar$$ViewBinder. */
public class WrappedToolbar_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public WrappedToolbar_ViewBinding(WrappedToolbar target, View source) {
    unbinder = new WrappedToolbar$$ViewBinder<WrappedToolbar>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
