/*
 * Wraps the binding of a VideoCropPage as one Unbinder. The constructor binds the page's views
 * from the source view right away, and unbind() forwards the release to the stored delegate.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VideoCropPage$$ViewBinder. */
public class VideoCropPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public VideoCropPage_ViewBinding(VideoCropPage target, View source) {
    unbinder = new VideoCropPage$$ViewBinder<VideoCropPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
