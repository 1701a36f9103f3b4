/*
 * Binds a LinksPage's views from the given source view through LinksPage$$ViewBinder with
 * Finder.VIEW, and stores its Unbinder for unbind to call.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation LinksPage$$ViewBinder. */
public class LinksPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public LinksPage_ViewBinding(LinksPage target, View source) {
    unbinder = new LinksPage$$ViewBinder<LinksPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
