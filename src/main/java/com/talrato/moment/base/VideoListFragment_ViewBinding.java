/*
 * Adapts a VideoListFragment binding to Unbinder: the constructor binds the fragment's views at
 * once, and unbind undoes that same binding.
 */
package com.talrato.moment.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation VideoListFragment$$ViewBinder. */
public class VideoListFragment_ViewBinding implements Unbinder {
  /**
   * The binding made in the constructor; unbind only forwards to it.
   */
  private final Unbinder unbinder;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    unbinder = new VideoListFragment$$ViewBinder<VideoListFragment>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
