/*
 * Binds the four views of one reply cell (headshot, name, description, timestamp) to a
 * CommentAdapter ViewHolder. Each view is found by id in the cell and cast to its field's type.
 * The returned unbinder later sets all four fields to null.
 */
package com.talrato.moment.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.RichTextView;

public class CommentsPage$CommentAdapter$ViewHolder$$ViewBinder<T extends com.talrato.moment.ui.home.CommentsPage.CommentAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'headshot'");
    target.headshot = finder.castView(view, R.id.imageview_icon, "field 'headshot'");
    view = finder.findRequiredView(source, R.id.feed_reply_textview_name, "field 'name'");
    target.name = finder.castView(view, R.id.feed_reply_textview_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.feed_reply_textview_description, "field 'description'");
    target.description = finder.castView(view, R.id.feed_reply_textview_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.feed_reply_textview_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.feed_reply_textview_timestamp, "field 'timestamp'");
    return unbinder;
  }

  /**
   * This hook is protected, so a subclass can return its own unbinder that clears extra fields.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends com.talrato.moment.ui.home.CommentsPage.CommentAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind can be called only once: it clears target after the first call, so any later call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * These are the same four fields that bind assigns; a new field must be added both here and in
     * bind.
     */
    protected void unbindViews(T target) {
      target.headshot = null;
      target.name = null;
      target.description = null;
      target.timestamp = null;
    }
  }
}
