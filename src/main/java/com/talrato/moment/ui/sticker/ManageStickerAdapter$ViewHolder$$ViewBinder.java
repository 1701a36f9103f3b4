/*
 * Binds the four views of a sticker-package management row into a ManageStickerAdapter.ViewHolder
 * and returns an Unbinder that clears them later. bind creates the unbinder first. For each
 * resource id it then looks up a required view in the source and casts it into the matching holder
 * field. unbind nulls those same four fields once and throws on any later call.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class ManageStickerAdapter$ViewHolder$$ViewBinder<T extends ManageStickerAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder comes from the overridable createUnbinder, so a subclass can return its own
    // unbinder type without changing bind.
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.imageview_edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'title'");
    target.title = finder.castView(view, R.id.textview_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.button_action, "field 'action'");
    target.action = finder.castView(view, R.id.button_action, "field 'action'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  protected static class ViewHolderUnbinder<T extends ManageStickerAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a second call fails loudly instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Protected so that a subclass unbinder can clear extra fields in addition to these four.
     */
    protected void clearViews(T target) {
      target.edit = null;
      target.icon = null;
      target.title = null;
      target.action = null;
    }
  }
}
