/*
 * Binds the HomePage views on top of the ones the VideoListFragment binder already handles. bind
 * lets the superclass bind first and casts its returned unbinder to PageUnbinder, the type that
 * createUnbinder here produces. It then looks up five required views by id and stores them in the
 * target's fields, casting all but the mask. PageUnbinder clears the same five fields after the
 * superclass has cleared its own.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.VideoListFragment$$ViewBinder;

public class HomePage$$ViewBinder<T extends HomePage> extends VideoListFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    PageUnbinder unbinder = (PageUnbinder) super.bind(finder, target, source);

    // Field binding for ButterKnife.
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout, so every one of these views must exist.
    view = finder.findRequiredView(source, R.id.fab_menu_mask, "field 'mFabMenuMask'");
    // The mask is declared as a plain View, so it needs no cast.
    target.mFabMenuMask = view;
    view = finder.findRequiredView(source, R.id.home_page_button_new_talrato,
        "field 'mNewTalratoButton'");
    target.mNewTalratoButton = finder.castView(view, R.id.home_page_button_new_talrato, "field 'mNewTalratoButton'");
    view = finder.findRequiredView(source, R.id.fab_menu, "field 'mFabMenu'");
    target.mFabMenu = finder.castView(view, R.id.fab_menu, "field 'mFabMenu'");
    view = finder.findRequiredView(source, R.id.studio_fab_tooltips, "field 'mFabMenuTooltips'");
    target.mFabMenuTooltips = finder.castView(view, R.id.studio_fab_tooltips, "field 'mFabMenuTooltips'");
    view = finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'");
    target.mWarningMessageView = finder.castView(view, R.id.warning_message_view, "field 'mWarningMessageView'");

    return unbinder;
  }

  @Override
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends HomePage> extends VideoListFragment$$ViewBinder.ViewBinderUnbinder<T> {
    protected PageUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbindViews(T target) {
      // Base fields are cleared first, then the five HomePage fields.
      super.unbindViews(target);
      target.mFabMenuMask = null;
      target.mNewTalratoButton = null;
      target.mFabMenu = null;
      target.mFabMenuTooltips = null;
      target.mWarningMessageView = null;
    }
  }
}
