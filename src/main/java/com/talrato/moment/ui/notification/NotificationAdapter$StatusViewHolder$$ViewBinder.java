/*
 * Binds the three views of a status notification row (avatar, text, timestamp) to the holder and
 * clears them again. bind looks each view up by id and casts it into its field, then returns an
 * unbinder holding the target. unbind nulls those fields and the target reference, so calling it
 * twice throws.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class NotificationAdapter$StatusViewHolder$$ViewBinder<T extends NotificationAdapter.StatusViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The same layout ids as the post row are used, minus the preview image, because both row
    // layouts share them.
    StatusViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.icon = finder.castView(finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'"), R.id.imageview_icon, "field 'icon'");
    target.text = finder.castView(finder.findRequiredView(source, R.id.notification_textview_text, "field 'text'"), R.id.notification_textview_text, "field 'text'");
    target.timestamp = finder.castView(finder.findRequiredView(source, R.id.notification_textview_timestamp, "field 'timestamp'"), R.id.notification_textview_timestamp, "field 'timestamp'");
    return unbinder;
  }

  protected StatusViewHolderUnbinder<T> createUnbinder(T target) {
    return new StatusViewHolderUnbinder<>(target);
  }

  protected static class StatusViewHolderUnbinder<T extends NotificationAdapter.StatusViewHolder> implements Unbinder {
    private T target;

    protected StatusViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.icon = null;

      target.text = null;

      target.timestamp = null;
    }
  }
}
