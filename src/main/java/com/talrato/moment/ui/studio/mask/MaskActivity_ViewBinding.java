/*
 * Wraps the binding of a MaskActivity as one Unbinder. The constructor binds the activity's views
 * from the source view at once, and unbind() forwards the release to the stored delegate.
 */
package com.talrato.moment.ui.studio.mask;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MaskActivity$$ViewBinder. */
public class MaskActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MaskActivity_ViewBinding(MaskActivity target, View source) {
    unbinder = new MaskActivity$$ViewBinder<MaskActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
