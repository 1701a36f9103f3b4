/*
 * Binds the animation page against the source view on construction and stores the unbinder that
 * unbind() forwards to.
 */
package com.talrato.moment.ui.studio.animation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation AnimationPage$$ViewBinder. */
public class AnimationPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public AnimationPage_ViewBinding(AnimationPage target, View source) {
    unbinder = new AnimationPage$$ViewBinder<AnimationPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Forwards only; the release itself is done by the held unbinder.
    unbinder.unbind();
  }
}
