/*
 * Binds a VideoExportingDialog's views from the given source view through its $$ViewBinder with
 * Finder.VIEW, and keeps the returned Unbinder so unbind can hand the release back to it.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VideoExportingDialog$$ViewBinder. */
public class VideoExportingDialog_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public VideoExportingDialog_ViewBinding(VideoExportingDialog target, View source) {
    unbinder = new VideoExportingDialog$$ViewBinder<VideoExportingDialog>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
