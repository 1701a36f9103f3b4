/*
 * ExoVideoView bindings are made in the constructor via its $$ViewBinder with Finder.VIEW; unbind
 * forwards to the Unbinder that call returned, the only state held.
 */
package com.talrato.moment.widget.videoview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ExoVideoView$$ViewBinder. */
public class ExoVideoView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ExoVideoView_ViewBinding(ExoVideoView target, View source) {
    unbinder = new ExoVideoView$$ViewBinder<ExoVideoView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
