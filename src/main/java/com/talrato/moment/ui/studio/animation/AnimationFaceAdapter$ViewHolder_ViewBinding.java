/*
 * Binds an AnimationFaceAdapter.ViewHolder against its row view as soon as it is built, and holds
 * the returned unbinder so that unbind() releases that same binding.
 */
package com.talrato.moment.ui.studio.animation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation AnimationFaceAdapter$ViewHolder$$ViewBinder. */
public class AnimationFaceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public AnimationFaceAdapter$ViewHolder_ViewBinding(AnimationFaceAdapter.ViewHolder target, View source) {
    // Finder.VIEW searches the source view, the holder's row.
    unbinder = new AnimationFaceAdapter$ViewHolder$$ViewBinder<AnimationFaceAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
