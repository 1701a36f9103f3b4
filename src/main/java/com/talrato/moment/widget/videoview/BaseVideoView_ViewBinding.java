/*
 * Binding happens in the constructor, through Finder.VIEW on source; the only state kept is the
 * returned Unbinder, which unbind forwards to for this BaseVideoView.
 */
package com.talrato.moment.widget.videoview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation BaseVideoView$$ViewBinder. */
public class BaseVideoView_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public BaseVideoView_ViewBinding(BaseVideoView target, View source) {
    unbinder = new BaseVideoView$$ViewBinder<BaseVideoView>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
