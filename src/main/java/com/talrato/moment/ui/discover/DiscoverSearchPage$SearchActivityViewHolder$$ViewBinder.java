/*
 * Binds the text and image views of one search_activity_item row into a SearchActivityViewHolder,
 * which the hashtag results list uses. The returned unbinder keeps the holder until unbind, which
 * nulls both fields and then drops the holder, so calling unbind twice throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverSearchPage$SearchActivityViewHolder$$ViewBinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchActivityViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    SearchActivityViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each id is looked up and then cast to the field's declared type, so a layout whose view has
    // a different class fails here rather than at first use.
    view = finder.findRequiredView(source, R.id.search_activity_textview, "field 'text'");
    target.text = finder.castView(view, R.id.search_activity_textview, "field 'text'");
    view = finder.findRequiredView(source, R.id.search_activity_imageview, "field 'action'");
    target.action = finder.castView(view, R.id.search_activity_imageview, "field 'action'");
    return unbinder;
  }

  protected SearchActivityViewHolderUnbinder<T> createUnbinder(T target) {
    return new SearchActivityViewHolderUnbinder<>(target);
  }

  protected static class SearchActivityViewHolderUnbinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchActivityViewHolder> implements Unbinder {
    private T target;

    protected SearchActivityViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Nulls exactly the two fields bind filled; add any new binding to both places.
     */
    protected void unbindViews(T target) {
      target.text = null;
      target.action = null;
    }
  }
}
