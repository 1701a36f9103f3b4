/*
 * Binds the same two row ids used by SearchActivityViewHolder, under different field names, into a
 * SearchHintViewHolder, because the user results list inflates the same row layout for its hint,
 * header and empty rows. unbind nulls both fields and forgets the holder; a second call throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverSearchPage$SearchHintViewHolder$$ViewBinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchHintViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    SearchHintViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The text view becomes searchTag and the image becomes nextImage, the button that runs a
    // search or clears history.
    view = finder.findRequiredView(source, R.id.search_activity_textview, "field 'searchTag'");
    target.searchTag = finder.castView(view, R.id.search_activity_textview, "field 'searchTag'");
    view = finder.findRequiredView(source, R.id.search_activity_imageview, "field 'nextImage'");
    target.nextImage = finder.castView(view, R.id.search_activity_imageview, "field 'nextImage'");
    return unbinder;
  }

  protected SearchHintViewHolderUnbinder<T> createUnbinder(T target) {
    return new SearchHintViewHolderUnbinder<>(target);
  }

  protected static class SearchHintViewHolderUnbinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchHintViewHolder> implements Unbinder {
    private T target;

    protected SearchHintViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Mirrors bind field for field; a field left out here would keep its view after unbinding.
     */
    protected void unbindViews(T target) {
      target.searchTag = null;
      target.nextImage = null;
    }
  }
}
