/*
 * Binds the views of a repost row, which shows a post that is still being published. The
 * container, preview image, status text, upload and delete buttons and progress bar are each
 * looked up as required views and cast to the holder's field types. The unbinder keeps the target
 * until unbind, nulls all six fields, then drops the target so a repeated unbind throws.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class FeedAdapter$RepostViewHolder$$ViewBinder<T extends FeedAdapter.RepostViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    RepostViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.repost_container, "field 'container'");
    // container stays an uncast View, because the adapter only resizes its width when the holder
    // is created.
    target.container = view;
    view = finder.findRequiredView(source, R.id.repost_imageview_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.repost_imageview_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.repost_textview_status, "field 'status'");
    target.status = finder.castView(view, R.id.repost_textview_status, "field 'status'");
    view = finder.findRequiredView(source, R.id.repost_button_upload, "field 'upload'");
    // upload and delete are Buttons. The adapter sets their tags to the publishing task so it can
    // retry or delete that task.
    target.upload = finder.castView(view, R.id.repost_button_upload, "field 'upload'");
    view = finder.findRequiredView(source, R.id.repost_button_delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.repost_button_delete, "field 'delete'");
    view = finder.findRequiredView(source, R.id.repost_progressbar, "field 'progressBar'");
    // The adapter later tints progressBar's progress drawable by layer, so the layout must give it
    // a layered drawable.
    target.progressBar = finder.castView(view, R.id.repost_progressbar, "field 'progressBar'");
    return unbinder;
  }

  protected RepostViewHolderUnbinder<T> createUnbinder(T target) {
    return new RepostViewHolderUnbinder<T>(target);
  }

  protected static class RepostViewHolderUnbinder<T extends FeedAdapter.RepostViewHolder> implements Unbinder {
    private T target;

    protected RepostViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.container = null;
      target.preview = null;
      target.status = null;
      target.upload = null;
      target.delete = null;
      target.progressBar = null;
    }
  }
}
