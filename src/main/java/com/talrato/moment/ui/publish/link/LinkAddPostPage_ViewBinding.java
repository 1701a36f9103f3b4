/*
 * Binds a LinkAddPostPage's views from the given source view through LinkAddPostPage$$ViewBinder
 * with Finder.VIEW, and stores its Unbinder for unbind to call.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation LinkAddPostPage$$ViewBinder. */
public class LinkAddPostPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public LinkAddPostPage_ViewBinding(LinkAddPostPage target, View source) {
    unbinder = new LinkAddPostPage$$ViewBinder<LinkAddPostPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
