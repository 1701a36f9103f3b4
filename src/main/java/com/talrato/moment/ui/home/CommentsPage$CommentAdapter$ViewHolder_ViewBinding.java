/*
 * Lets this holder be bound and unbound through Unbinder: the constructor runs the older
 * $$ViewBinder, and unbind calls the Unbinder it gave back.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CommentsPage$CommentAdapter$ViewHolder$$ViewBinder. */
public class CommentsPage$CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the only reference to that Unbinder; the binder object is dropped after the
   * constructor.
   */
  private final Unbinder unbinder;

  public CommentsPage$CommentAdapter$ViewHolder_ViewBinding(CommentsPage.CommentAdapter.ViewHolder target, View source) {
    unbinder = new CommentsPage$CommentAdapter$ViewHolder$$ViewBinder<CommentsPage.CommentAdapter.ViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
