/*
 * Binding is done once, in the constructor, against the row view given as source; unbind() later
 * hands the release to the unbinder the holder's binder returned.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ManageStickerAdapter$ViewHolder$$ViewBinder. */
public class ManageStickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Final and set only in the constructor, so unbind() always reaches this one unbinder.
   */
  private final Unbinder unbinder;

  public ManageStickerAdapter$ViewHolder_ViewBinding(ManageStickerAdapter.ViewHolder target, View source) {
    unbinder = new ManageStickerAdapter$ViewHolder$$ViewBinder<ManageStickerAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
