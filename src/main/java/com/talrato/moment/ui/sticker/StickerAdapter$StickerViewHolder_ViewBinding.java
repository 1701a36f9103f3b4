/*
 * Binds a StickerAdapter.StickerViewHolder to its row view during construction; the unbinder that
 * bind() returns is held so that unbind() can undo exactly that binding.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation StickerAdapter$StickerViewHolder$$ViewBinder. */
public class StickerAdapter$StickerViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public StickerAdapter$StickerViewHolder_ViewBinding(StickerAdapter.StickerViewHolder target, View source) {
    unbinder = new StickerAdapter$StickerViewHolder$$ViewBinder<StickerAdapter.StickerViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Nothing else is released here; all the work is in the held unbinder.
    unbinder.unbind();
  }
}
