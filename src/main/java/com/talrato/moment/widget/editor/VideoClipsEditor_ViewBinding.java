/*
 * Binds a VideoClipsEditor's views from source through Finder.VIEW as soon as it is constructed,
 * and keeps the returned Unbinder so that unbind can release the bindings later.
 */
package com.talrato.moment.widget.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VideoClipsEditor$$ViewBinder. */
public class VideoClipsEditor_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public VideoClipsEditor_ViewBinding(VideoClipsEditor target, View source) {
    unbinder = new VideoClipsEditor$$ViewBinder<VideoClipsEditor>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
