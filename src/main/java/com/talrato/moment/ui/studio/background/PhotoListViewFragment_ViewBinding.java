/*
 * Wraps the binding of a PhotoListViewFragment as one Unbinder. The constructor binds the
 * fragment's views from the given source view at once, and unbind() hands the release to the kept
 * Unbinder.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PhotoListViewFragment$$ViewBinder. */
public class PhotoListViewFragment_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PhotoListViewFragment_ViewBinding(PhotoListViewFragment target, View source) {
    unbinder = new PhotoListViewFragment$$ViewBinder<PhotoListViewFragment>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // The release goes to the delegate, so it undoes only what that earlier bind attached.
    unbinder.unbind();
  }
}
