/*
 * Connects the four views of a post notification row to the holder's fields, and later clears
 * them. bind finds each view by its layout id through the Finder and casts it into the matching
 * field. It then returns an unbinder that keeps the target. Calling unbind nulls the same four
 * fields and drops the target, so a second call throws.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class NotificationAdapter$PostViewHolder$$ViewBinder<T extends NotificationAdapter.PostViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made through createUnbinder so a subclass can supply its own. The quoted
    // field name travels with each lookup so a missing view or wrong type is reported by field.
    PostViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.icon = finder.castView(finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'"), R.id.imageview_icon, "field 'icon'");
    target.preview = finder.castView(finder.findRequiredView(source, R.id.notification_imageview_preview, "field 'preview'"), R.id.notification_imageview_preview, "field 'preview'");
    target.text = finder.castView(finder.findRequiredView(source, R.id.notification_textview_text, "field 'text'"), R.id.notification_textview_text, "field 'text'");
    target.timestamp = finder.castView(finder.findRequiredView(source, R.id.notification_textview_timestamp, "field 'timestamp'"), R.id.notification_textview_timestamp, "field 'timestamp'");
    return unbinder;
  }

  protected PostViewHolderUnbinder<T> createUnbinder(T target) {
    return new PostViewHolderUnbinder<>(target);
  }

  protected static class PostViewHolderUnbinder<T extends NotificationAdapter.PostViewHolder> implements Unbinder {
    private T target;

    protected PostViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled only after a successful unbind, so this check catches a repeated call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Must clear exactly the fields that bind sets, or a view stays referenced after unbind.
     */
    protected void unbindViews(T target) {
      target.icon = null;

      target.preview = null;

      target.text = null;

      target.timestamp = null;
    }
  }
}
