/*
 * Wraps the binding of the panorama photo adapter's ViewHolder as one Unbinder. The constructor
 * binds the holder's views from the source view, and unbind() releases them through the Unbinder
 * that binding returned.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder. */
public class PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder_ViewBinding(PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder target, View source) {
    // For a holder, the source is the item view, so Finder.VIEW looks up the fields' views under
    // that item only. A holder bound to another item needs its own binding.
    unbinder = new PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder<PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
