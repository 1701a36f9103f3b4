/*
 * Binds the page against the view passed as source when constructed, and releases that binding
 * through the stored unbinder on unbind().
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ManageStickerPackagePage$$ViewBinder. */
public class ManageStickerPackagePage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public ManageStickerPackagePage_ViewBinding(ManageStickerPackagePage target, View source) {
    // Lookups go through the source view (Finder.VIEW).
    unbinder = new ManageStickerPackagePage$$ViewBinder<ManageStickerPackagePage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
