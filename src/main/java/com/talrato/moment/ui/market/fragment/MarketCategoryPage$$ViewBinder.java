/*
 * Fills a MarketCategoryPage's list view field from the id listview in the source. It returns an
 * unbinder that sets that field back to null, letting the page drop its view reference.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketCategoryPage$$ViewBinder<T extends MarketCategoryPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    CategoryPageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The id is required; a layout without it fails here, naming mListView.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  protected CategoryPageUnbinder<T> createUnbinder(T target) {
    return new CategoryPageUnbinder<>(target);
  }

  /**
   * Simple unbinder that has not dependence on finder.
   */
  protected static class CategoryPageUnbinder<T extends MarketCategoryPage> implements Unbinder {
    private T target;

    protected CategoryPageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Only the first unbind clears the field; target is then null and later calls throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mListView = null;
    }
  }
}
