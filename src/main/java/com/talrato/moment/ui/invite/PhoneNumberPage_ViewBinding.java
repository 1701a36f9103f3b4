/*
 * Wraps the binder's result in the Unbinder interface: the constructor binds the target's views
 * from source at once, and unbind is passed straight through.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PhoneNumberPage$$ViewBinder. */
public class PhoneNumberPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PhoneNumberPage_ViewBinding(PhoneNumberPage target, View source) {
    // Binding runs inside the constructor, so the target's views are set as soon as this object
    // exists.
    unbinder = new PhoneNumberPage$$ViewBinder<PhoneNumberPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
