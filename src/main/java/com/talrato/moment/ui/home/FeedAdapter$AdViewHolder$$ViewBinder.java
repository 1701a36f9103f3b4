/*
 * Binds and unbinds the one view every ad row holder shares. bind looks up the required
 * ad_container view in the source, stores it as a plain View in container, and returns an unbinder
 * that later nulls it. The native ad binders extend this class and run their own lookups after
 * this one.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class FeedAdapter$AdViewHolder$$ViewBinder<T extends FeedAdapter.AdViewHolder> extends Object implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Getting the unbinder through createUnbinder lets a subclass override return its own unbinder
    // type from this same call.
    AdViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ad_container, "field 'container'");
    target.container = view;
    return unbinder;
  }

  protected AdViewHolderUnbinder<T> createUnbinder(T target) {
    return new AdViewHolderUnbinder<T>(target);
  }

  protected static class AdViewHolderUnbinder<T extends FeedAdapter.AdViewHolder> implements Unbinder {
    private T target;

    protected AdViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.container = null;
    }
  }
}
