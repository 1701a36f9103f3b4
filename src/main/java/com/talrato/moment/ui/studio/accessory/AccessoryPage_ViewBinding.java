/*
 * Binds the accessory page against the source view during construction; unbind() forwards to the
 * unbinder held from that binding.
 */
package com.talrato.moment.ui.studio.accessory;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation AccessoryPage$$ViewBinder. */
public class AccessoryPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public AccessoryPage_ViewBinding(AccessoryPage target, View source) {
    // The binding runs here, before the constructor returns.
    unbinder = new AccessoryPage$$ViewBinder<AccessoryPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
