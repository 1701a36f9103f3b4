/*
 * Binds the swipe container and list view of a VideoListFragment from its layout and returns an
 * unbinder that clears them again. bind looks up each view by id as required, casts it to the
 * field's type and assigns it. unbind may run only once: it nulls its target, and a second call
 * throws.
 */
package com.talrato.moment.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class VideoListFragment$$ViewBinder<T extends VideoListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears their own views; bind
   * returns whatever it produces.
   */
  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<>(target);
  }

  public static class ViewBinderUnbinder<T extends VideoListFragment> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    // the pages' unbinders add their own views to this step
    protected void unbindViews(T target) {
      releaseViews(target);
    }

    protected void releaseViews(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
    }
  }
}
