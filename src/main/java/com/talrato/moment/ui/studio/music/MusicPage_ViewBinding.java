/*
 * Wraps the binding of a MusicPage as one Unbinder. The constructor binds the page's views from
 * the source view right away, and unbind() hands the release to the stored delegate.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MusicPage$$ViewBinder. */
public class MusicPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MusicPage_ViewBinding(MusicPage target, View source) {
    unbinder = new MusicPage$$ViewBinder<MusicPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
