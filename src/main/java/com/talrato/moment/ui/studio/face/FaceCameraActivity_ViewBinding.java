/*
 * Wraps the binding of a FaceCameraActivity as one Unbinder. The constructor binds the activity's
 * views from the source view at once, and unbind() hands the release to the stored delegate.
 */
package com.talrato.moment.ui.studio.face;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FaceCameraActivity$$ViewBinder. */
public class FaceCameraActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FaceCameraActivity_ViewBinding(FaceCameraActivity target, View source) {
    unbinder = new FaceCameraActivity$$ViewBinder<FaceCameraActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
