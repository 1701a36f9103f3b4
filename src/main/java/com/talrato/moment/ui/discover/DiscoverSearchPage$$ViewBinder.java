/*
 * Binds DiscoverSearchPage's swipe container and list by id through ButterKnife, casting each
 * found view into the page's fields. bind returns an unbinder holding the page; unbind nulls those
 * fields and forgets the page, so a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverSearchPage$$ViewBinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent instead of returning null; the quoted field
    // name only labels that error.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Protected so a subclass can also clear its own fields; unbind runs it before dropping the
     * target.
     */
    protected void unbindViews(T target) {
      target.mSwipeRefreshLayout = null;
      target.mListView = null;
    }
  }
}
