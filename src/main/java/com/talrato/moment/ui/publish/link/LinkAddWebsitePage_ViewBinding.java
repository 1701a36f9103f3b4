/*
 * Binds a LinkAddWebsitePage's views from the given source view through its $$ViewBinder with
 * Finder.VIEW, and keeps the returned Unbinder so unbind can delegate the release.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation LinkAddWebsitePage$$ViewBinder. */
public class LinkAddWebsitePage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public LinkAddWebsitePage_ViewBinding(LinkAddWebsitePage target, View source) {
    unbinder = new LinkAddWebsitePage$$ViewBinder<LinkAddWebsitePage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
