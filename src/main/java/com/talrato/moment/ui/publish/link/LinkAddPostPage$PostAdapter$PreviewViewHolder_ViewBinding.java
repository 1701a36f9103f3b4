/*
 * Binds a LinkAddPostPage.PostAdapter.PreviewViewHolder's views from its item view through the
 * matching $$ViewBinder with Finder.VIEW, and keeps the returned Unbinder so that unbind can
 * delegate to it.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation LinkAddPostPage$PostAdapter$PreviewViewHolder$$ViewBinder. */
public class LinkAddPostPage$PostAdapter$PreviewViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public LinkAddPostPage$PostAdapter$PreviewViewHolder_ViewBinding(LinkAddPostPage.PostAdapter.PreviewViewHolder target, View source) {
    unbinder = new LinkAddPostPage$PostAdapter$PreviewViewHolder$$ViewBinder<LinkAddPostPage.PostAdapter.PreviewViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
