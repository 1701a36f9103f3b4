/*
 * Binds the inflated toolbar view of a WrappedToolbar into its mToolbar field and returns an
 * Unbinder that later sets that field back to null. The unbinder is made through a protected
 * factory, so a subclass can supply its own clearing step.
 */
package com.talrato.moment.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class WrappedToolbar$$ViewBinder<T extends WrappedToolbar> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    Unbinder unbinder = createUnbinder(target);

    target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    return unbinder;
  }

  protected ToolbarUnbinder<T> createUnbinder(T target) {
    return new ToolbarUnbinder<>(target);
  }

  protected static class ToolbarUnbinder<T extends WrappedToolbar> implements Unbinder {
    private WrappedToolbar toolbar;

    protected ToolbarUnbinder(WrappedToolbar toolbar) {
      this.toolbar = toolbar;
    }

    @Override
    public final void unbind() {
      // The toolbar reference is nulled after the first unbind, so a second call fails here rather
      // than clearing twice.
      if (this.toolbar == null)
        throw new IllegalStateException("Bindings already cleared.");

      clearToolbar(toolbar);
      this.toolbar = null;
    }

    protected void clearToolbar(WrappedToolbar target) {
      target.mToolbar = null;
    }
  }
}
