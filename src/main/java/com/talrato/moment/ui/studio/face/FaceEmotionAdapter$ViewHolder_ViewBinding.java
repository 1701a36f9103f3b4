/*
 * Wraps the binding of the face emotion adapter's ViewHolder as one Unbinder. The constructor
 * binds the holder's views from the source view, and unbind() releases them through the stored
 * delegate.
 */
package com.talrato.moment.ui.studio.face;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FaceEmotionAdapter$ViewHolder$$ViewBinder. */
public class FaceEmotionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FaceEmotionAdapter$ViewHolder_ViewBinding(FaceEmotionAdapter.ViewHolder target, View source) {
    // Lookups go through Finder.VIEW under the item view.
    unbinder = new FaceEmotionAdapter$ViewHolder$$ViewBinder<FaceEmotionAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
