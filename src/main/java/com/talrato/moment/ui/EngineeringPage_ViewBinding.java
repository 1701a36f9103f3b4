/*
 * Wraps the $$ViewBinder's binding in the Unbinder contract: the constructor binds the target's
 * views from source at once, and unbind hands over to the Unbinder that binder returned.
 */
package com.talrato.moment.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation EngineeringPage$$ViewBinder. */
public class EngineeringPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public EngineeringPage_ViewBinding(EngineeringPage target, View source) {
    unbinder = new EngineeringPage$$ViewBinder<EngineeringPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
