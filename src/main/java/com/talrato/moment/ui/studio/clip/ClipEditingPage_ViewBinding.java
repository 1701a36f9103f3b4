/*
 * Wraps the binding of a ClipEditingPage as one Unbinder. The constructor binds the page's views
 * from the source view immediately, and unbind() passes the release to the Unbinder that binding
 * returned.
 */
package com.talrato.moment.ui.studio.clip;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ClipEditingPage$$ViewBinder. */
public class ClipEditingPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ClipEditingPage_ViewBinding(ClipEditingPage target, View source) {
    unbinder = new ClipEditingPage$$ViewBinder<ClipEditingPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
