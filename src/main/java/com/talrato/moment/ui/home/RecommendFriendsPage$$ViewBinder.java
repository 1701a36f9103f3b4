/*
 * Binds RecommendFriendsPage's swipe container and list view with ButterKnife: bind looks up each
 * required view by id in source, casts it into the target's field, and returns an unbinder that
 * later nulls the same two fields. The unbinder holds the target until unbind, which can run once;
 * a second call throws because the target was cleared.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class RecommendFriendsPage$$ViewBinder<T extends RecommendFriendsPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return an unbinder that clears more fields than these two.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends RecommendFriendsPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
    }
  }
}
