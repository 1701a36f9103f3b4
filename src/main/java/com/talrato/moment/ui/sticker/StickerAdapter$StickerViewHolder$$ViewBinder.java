/*
 * Binds the icon and badge image views of a StickerAdapter.StickerViewHolder and returns an
 * unbinder that clears them. Each view must exist under its id and is cast to the field's type.
 * unbind nulls both fields and throws if it is called again.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class StickerAdapter$StickerViewHolder$$ViewBinder<T extends StickerAdapter.StickerViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Built through the overridable createUnbinder before any lookup, so a subclass can supply a
    // different unbinder.
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.imageview_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.imageview_badge, "field 'badge'");
    return unbinder;
  }

  protected StickerViewHolderUnbinder<T> createUnbinder(T target) {
    return new StickerViewHolderUnbinder<>(target);
  }

  protected static class StickerViewHolderUnbinder<T extends StickerAdapter.StickerViewHolder> implements Unbinder {
    private T target;

    protected StickerViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings that were already cleared, so a repeated unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Protected so that a subclass can clear more fields than these two.
     */
    protected void clearViews(T target) {
      target.icon = null;
      target.badge = null;
    }
  }
}
