/*
 * Extends the parent view binder: bind first lets the parent bind its views, then finds and casts
 * the VR container and VR image view onto the target, and the unbinder nulls those two fields
 * after the parent clears its own.
 */
package com.talrato.moment.widget.videoview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class VrVideoView$$ViewBinder<T extends VrVideoView> extends ExoVideoView$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds only if the parent's bind returns what createUnbinder builds, which here is a
    // VrViewUnbinder.
    VrViewUnbinder<T> unbinder = (VrViewUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.video_container, "field 'videoContainer'");
    target.videoContainer = finder.<ViewGroup>castView(view, R.id.video_container, "field 'videoContainer'");
    view = finder.findRequiredView(source, R.id.imageview_vr, "field 'vrImageView'");
    target.vrImageView = finder.<ImageView>castView(view, R.id.imageview_vr, "field 'vrImageView'");
    return unbinder;
  }

  @Override
  protected VrViewUnbinder<T> createUnbinder(T target) {
    return new VrViewUnbinder<>(target);
  }

  protected static class VrViewUnbinder<T extends VrVideoView> extends ExoVideoViewUnbinder<T> {
    protected VrViewUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearBindings(T target) {
      super.clearBindings(target);
      target.videoContainer = null;
      target.vrImageView = null;
    }
  }
}
