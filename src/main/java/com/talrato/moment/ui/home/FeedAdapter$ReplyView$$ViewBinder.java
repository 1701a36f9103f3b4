/*
 * Binds the two text views of a post's reply section into a ReplyView, whose constructor binds
 * itself with ButterKnife.bind. comments becomes a RichTextView, which bindReplies fills through
 * setRichText. The unbinder clears both fields once and refuses a second call.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class FeedAdapter$ReplyView$$ViewBinder<T extends FeedAdapter.ReplyView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // ReplyView is a plain object rather than a row holder, so the source here is the post_reply
    // sub-view, not the whole row.
    ReplyViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.post_reply_textview_view_comments, "field 'viewComments'");
    target.viewComments = finder.castView(view, R.id.post_reply_textview_view_comments, "field 'viewComments'");
    view = finder.findRequiredView(source, R.id.post_reply_textview_comments, "field 'comments'");
    target.comments = finder.castView(view, R.id.post_reply_textview_comments, "field 'comments'");
    return unbinder;
  }

  protected ReplyViewUnbinder<T> createUnbinder(T target) {
    return new ReplyViewUnbinder<T>(target);
  }

  protected static class ReplyViewUnbinder<T extends FeedAdapter.ReplyView> implements Unbinder {
    private T target;

    protected ReplyViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.viewComments = null;
      target.comments = null;
    }
  }
}
