/*
 * Connects a DeletedStickerAdapter.ViewHolder to the views of its cell and later clears them. bind
 * finds six required views by id in the source, casts five of them to the holder's field types and
 * assigns them, then returns a HolderUnbinder that holds the target. unbind on that object nulls
 * all six fields and its own reference, so a second call throws IllegalStateException.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DeletedStickerAdapter$ViewHolder$$ViewBinder<T extends DeletedStickerAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    HolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'title'");
    target.title = finder.castView(view, R.id.textview_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.textview_status, "field 'status'");
    target.status = finder.castView(view, R.id.textview_status, "field 'status'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    // progressView is declared as View, so the found view is assigned without a cast.
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.pkg_progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.pkg_progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.pkg_button_cancel, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.pkg_button_cancel, "field 'cancel'");
    return unbinder;
  }

  protected HolderUnbinder<T> createUnbinder(T target) {
    return new HolderUnbinder<T>(target);
  }

  protected static class HolderUnbinder<T extends DeletedStickerAdapter.ViewHolder> implements Unbinder {
    private T holder;

    protected HolderUnbinder(T target) {
      this.holder = target;
    }

    @Override
    public final void unbind() {
      if (holder == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      // The fields are cleared before the reference is dropped, so the check above sees null only
      // once the holder has been released.
      unbindViews(holder);
      holder = null;
    }

    /**
     * Clears every field that bind set, so the holder no longer points at the cell's views.
     */
    protected void unbindViews(T h) {
      h.icon = null;
      h.title = null;
      h.status = null;
      h.progressView = null;
      h.progressbar = null;
      h.cancel = null;
    }
  }
}
