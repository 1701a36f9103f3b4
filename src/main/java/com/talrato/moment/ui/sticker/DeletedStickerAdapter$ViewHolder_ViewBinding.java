/*
 * Binds a DeletedStickerAdapter.ViewHolder against its row view as soon as it is built, and keeps
 * the unbinder that bind() returns so that unbind() can release that binding later.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation DeletedStickerAdapter$ViewHolder$$ViewBinder. */
public class DeletedStickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public DeletedStickerAdapter$ViewHolder_ViewBinding(DeletedStickerAdapter.ViewHolder target, View source) {
    // Finder.VIEW makes every lookup search within the source view.
    unbinder = new DeletedStickerAdapter$ViewHolder$$ViewBinder<DeletedStickerAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
