/*
 * Binds the package tab page against the source view at construction and holds the returned
 * unbinder, which unbind() then calls.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation StickerPackageTabPage$$ViewBinder. */
public class StickerPackageTabPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public StickerPackageTabPage_ViewBinding(StickerPackageTabPage target, View source) {
    unbinder = new StickerPackageTabPage$$ViewBinder<StickerPackageTabPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    // Forwards only; nothing is released in this class itself.
    unbinder.unbind();
  }
}
