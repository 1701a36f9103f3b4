/*
 * Wraps the binding of a FacePreviewActivity as one Unbinder. The constructor binds the activity's
 * views from the source view right away, and unbind() passes the release to the Unbinder that
 * binding returned.
 */
package com.talrato.moment.ui.studio.face;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FacePreviewActivity$$ViewBinder. */
public class FacePreviewActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FacePreviewActivity_ViewBinding(FacePreviewActivity target, View source) {
    unbinder = new FacePreviewActivity$$ViewBinder<FacePreviewActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
