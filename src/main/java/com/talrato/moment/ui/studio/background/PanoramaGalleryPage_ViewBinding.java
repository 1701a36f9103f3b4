/*
 * Wraps the binding of a PanoramaGalleryPage as one Unbinder. The constructor binds the page's
 * views from the source view at once, and unbind() passes the release to the stored Unbinder.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PanoramaGalleryPage$$ViewBinder. */
public class PanoramaGalleryPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PanoramaGalleryPage_ViewBinding(PanoramaGalleryPage target, View source) {
    unbinder = new PanoramaGalleryPage$$ViewBinder<PanoramaGalleryPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // The delegate holds whatever the binder attached, so releasing through it undoes exactly that
    // binding.
    unbinder.unbind();
  }
}
