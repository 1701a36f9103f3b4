/*
 * Binds the background search activity against the view passed as source, not through the activity
 * itself, and keeps the unbinder for unbind().
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation BackgroundSearchActivity$$ViewBinder. */
public class BackgroundSearchActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public BackgroundSearchActivity_ViewBinding(BackgroundSearchActivity target, View source) {
    // Finder.VIEW makes the lookups go through that source view.
    unbinder = new BackgroundSearchActivity$$ViewBinder<BackgroundSearchActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
