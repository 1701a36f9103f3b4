/*
 * Fills the icon and title fields of a market category row holder from its item view, looking each
 * up by id and casting it to its field type. It returns an unbinder that nulls both fields. The
 * adapter's onBindViewHolder writes to these fields, so they must be bound first.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketCategoryPage$ItemAdapter$ViewHolder$$ViewBinder<T extends MarketCategoryPage.ItemAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ItemHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Both ids are required in the row layout; a missing one fails here, naming the field.
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'title'");
    target.title = finder.castView(view, R.id.textview_title, "field 'title'");
    return unbinder;
  }

  protected ItemHolderUnbinder<T> createUnbinder(T target) {
    return new ItemHolderUnbinder<T>(target);
  }

  /**
   * Simple unbinder that has not dependence on finder.
   */
  protected static class ItemHolderUnbinder<T extends MarketCategoryPage.ItemAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ItemHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws because target was nulled by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.icon = null;
      target.title = null;
    }
  }
}
