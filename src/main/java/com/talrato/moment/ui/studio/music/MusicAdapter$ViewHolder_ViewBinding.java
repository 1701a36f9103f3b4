/*
 * Wraps the binding of the music adapter's ViewHolder as one Unbinder. The constructor binds the
 * holder's views from the source view, and unbind() releases them through the stored delegate.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation MusicAdapter$ViewHolder$$ViewBinder. */
public class MusicAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public MusicAdapter$ViewHolder_ViewBinding(MusicAdapter.ViewHolder target, View source) {
    // The source is the item view.
    unbinder = new MusicAdapter$ViewHolder$$ViewBinder<MusicAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
