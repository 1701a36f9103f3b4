/*
 * Constructing this binds the VrVideoView's views from source through Finder.VIEW; the returned
 * Unbinder is kept, and unbind forwards to it to release them.
 */
package com.talrato.moment.widget.videoview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VrVideoView$$ViewBinder. */
public class VrVideoView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public VrVideoView_ViewBinding(VrVideoView target, View source) {
    unbinder = new VrVideoView$$ViewBinder<VrVideoView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
