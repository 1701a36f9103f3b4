/*
 * Binds a PublishPage's views from the given source view through PublishPage$$ViewBinder with
 * Finder.VIEW, and stores its Unbinder for unbind to call.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PublishPage$$ViewBinder. */
public class PublishPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PublishPage_ViewBinding(PublishPage target, View source) {
    unbinder = new PublishPage$$ViewBinder<PublishPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
