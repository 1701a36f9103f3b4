/*
 * Binds the sticker page against the source view when constructed; unbind() releases it through
 * the stored unbinder.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation StickerPage$$ViewBinder. */
public class StickerPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public StickerPage_ViewBinding(StickerPage target, View source) {
    // Finder.VIEW makes the lookups go through the source view.
    unbinder = new StickerPage$$ViewBinder<StickerPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
