/*
 * Binds the package list page against the source view when constructed; unbind() later forwards to
 * the unbinder that this binding returned.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation StickerPackageListPage$$ViewBinder. */
public class StickerPackageListPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public StickerPackageListPage_ViewBinding(StickerPackageListPage target, View source) {
    // bind() runs here, so the page's views are in place before this constructor returns.
    unbinder = new StickerPackageListPage$$ViewBinder<StickerPackageListPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
