/*
 * Binds the three image views of a RecommendedUserViewHolder, image01 to image03, by id from
 * source, and returns an unbinder that nulls them again. createUnbinder is the hook that builds
 * that unbinder, so a subclass can supply its own.
 */
package com.talrato.moment.ui.discover;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverPageAdapter$RecommendedUserViewHolder$$ViewBinder<T extends DiscoverPageAdapter.RecommendedUserViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    RecommendedUserViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.image01 = finder.castView(finder.findRequiredView(source, R.id.discover_image01, "field 'image01'"), R.id.discover_image01, "field 'image01'");
    target.image02 = finder.castView(finder.findRequiredView(source, R.id.discover_image02, "field 'image02'"), R.id.discover_image02, "field 'image02'");
    target.image03 = finder.castView(finder.findRequiredView(source, R.id.discover_image03, "field 'image03'"), R.id.discover_image03, "field 'image03'");
    return unbinder;
  }

  protected RecommendedUserViewHolderUnbinder<T> createUnbinder(T target) {
    return new RecommendedUserViewHolderUnbinder(target);
  }

  protected static class RecommendedUserViewHolderUnbinder<T extends DiscoverPageAdapter.RecommendedUserViewHolder> implements Unbinder {
    private T target;

    protected RecommendedUserViewHolderUnbinder(T target) {
      this.target = target;
    }

    /**
     * A single unbind clears all three fields and then nulls target. A second call finds target
     * null and throws IllegalStateException without touching the holder.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.image01 = null;
      target.image02 = null;
      target.image03 = null;
    }
  }
}
