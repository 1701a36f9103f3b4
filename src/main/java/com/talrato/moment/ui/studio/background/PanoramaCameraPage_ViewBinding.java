/*
 * Wraps the binding of a PanoramaCameraPage as one Unbinder. The constructor binds the page's
 * views from the source view at once, and unbind() hands the release to the Unbinder that this
 * binding returned.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PanoramaCameraPage$$ViewBinder. */
public class PanoramaCameraPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PanoramaCameraPage_ViewBinding(PanoramaCameraPage target, View source) {
    // Finder.VIEW makes the lookups go through the source view, not through an activity or dialog.
    unbinder = new PanoramaCameraPage$$ViewBinder<PanoramaCameraPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
