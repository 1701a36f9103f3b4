/*
 * Binds a StickerPackageAdapter.ViewHolder against its row view on construction and keeps the
 * returned unbinder for unbind().
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation StickerPackageAdapter$ViewHolder$$ViewBinder. */
public class StickerPackageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public StickerPackageAdapter$ViewHolder_ViewBinding(StickerPackageAdapter.ViewHolder target, View source) {
    // Finder.VIEW searches the source view, which for a holder is its row.
    unbinder = new StickerPackageAdapter$ViewHolder$$ViewBinder<StickerPackageAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Forwards only; the holder's binding is released by the unbinder that bind() returned.
    unbinder.unbind();
  }
}
