/*
 * Binds the eleven views of a sticker package row into a StickerPackageAdapter.ViewHolder and
 * returns an unbinder that later nulls them. Each view must exist under its resource id. Most
 * views are cast to their field's type, while the two plain View fields take the found view as is.
 * unbind clears every bound field once and throws if it is called again.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class StickerPackageAdapter$ViewHolder$$ViewBinder<T extends StickerPackageAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created first through the overridable createUnbinder so subclasses can return their own
    // unbinder.
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.imageview_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.imageview_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.imageview_sound, "field 'sound'");
    target.sound = finder.castView(view, R.id.imageview_sound, "field 'sound'");
    view = finder.findRequiredView(source, R.id.textview_creator_name, "field 'creator'");
    target.creator = finder.castView(view, R.id.textview_creator_name, "field 'creator'");
    view = finder.findRequiredView(source, R.id.pkg_price, "field 'priceView'");
    // priceView is declared as a plain View, so no cast is needed; progressView below is handled
    // the same way.
    target.priceView = view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'title'");
    target.title = finder.castView(view, R.id.textview_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.textview_price, "field 'price'");
    target.price = finder.castView(view, R.id.textview_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.textview_status, "field 'status'");
    target.status = finder.castView(view, R.id.textview_status, "field 'status'");
    view = finder.findRequiredView(source, R.id.pkg_cell_progress, "field 'progressView'");
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.pkg_progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.pkg_progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.pkg_button_cancel, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.pkg_button_cancel, "field 'cancel'");
    return unbinder;
  }

  protected PackageViewHolderUnbinder<T> createUnbinder(T target) {
    return new PackageViewHolderUnbinder<>(target);
  }

  protected static class PackageViewHolderUnbinder<T extends StickerPackageAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected PackageViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target shows the bindings were cleared already, so a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Nulls all eleven fields set in bind; a field added to the holder must be cleared here as
     * well.
     */
    protected void clearViews(T target) {
      target.icon = null;
      target.badge = null;
      target.sound = null;
      target.creator = null;
      target.priceView = null;
      target.title = null;
      target.price = null;
      target.status = null;
      target.progressView = null;
      target.progressbar = null;
      target.cancel = null;
    }
  }
}
