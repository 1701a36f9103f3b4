/*
 * Wraps the binder's result in the Unbinder interface: the constructor binds the target's views
 * from source at once, and unbind is passed straight through.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation FacebookPage$$ViewBinder. */
public class FacebookPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public FacebookPage_ViewBinding(FacebookPage target, View source) {
    // Binding runs inside the constructor, so the target's views are set as soon as this object
    // exists.
    unbinder = new FacebookPage$$ViewBinder<FacebookPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
