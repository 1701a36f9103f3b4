/*
 * Extends the list-page binder so that it also binds the help text and the deleted-packages button
 * of ManageStickerPackagePage. bind first lets the parent bind its own views and obtain the
 * unbinder, then adds the two extra views. createUnbinder is overridden to return a PageUnbinder,
 * whose releaseViews clears the parent's views first and then these two.
 */
package com.talrato.moment.ui.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class ManageStickerPackagePage$$ViewBinder<T extends ManageStickerPackagePage> extends StickerPackageListPage$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast requires that the parent's bind return the unbinder built by the overridden
    // createUnbinder below.
    PageUnbinder<T> unbinder = (PageUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.textview_help, "field 'mHelpTextView'");
    target.mHelpTextView = finder.castView(view, R.id.textview_help, "field 'mHelpTextView'");
    view = finder.findRequiredView(source, R.id.button_deleted, "field 'mDeletedButton'");
    target.mDeletedButton = finder.castView(view, R.id.button_deleted, "field 'mDeletedButton'");
    return unbinder;
  }

  @Override
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }

  protected static class PageUnbinder<T extends ManageStickerPackagePage> extends StickerPackageListPage$$ViewBinder.ListPageUnbinder<T> {
    protected PageUnbinder(T target) {
      super(target);
    }

    @Override
    protected void releaseViews(T target) {
      // The parent's fields are released first, then the two fields added here.
      super.releaseViews(target);
      target.mHelpTextView = null;
      target.mDeletedButton = null;
    }
  }
}
