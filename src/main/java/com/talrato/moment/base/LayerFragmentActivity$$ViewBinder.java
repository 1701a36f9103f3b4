package com.talrato.moment.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

/**
 * The older-generation binder of LayerFragmentActivity, which the binders of its subclasses
 * extend: the app bar, toolbar and tab views, each optional as in LayerFragmentActivity_ViewBinding.
 */
public class LayerFragmentActivity$$ViewBinder<T extends LayerFragmentActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    BaseActivityUnbinder<T> unbinder = createUnbinder(target);
    target.mAppBarLayout = finder.findOptionalView(source, R.id.appbar_layout, "field 'mAppBarLayout'");
    target.mToolBar = finder.findOptionalView(source, R.id.toolbar, "field 'mToolBar'");
    target.mTabLayout = finder.findOptionalView(source, R.id.tablayout, "field 'mTabLayout'");
    return unbinder;
  }

  protected BaseActivityUnbinder<T> createUnbinder(T target) {
    return new BaseActivityUnbinder<>(target);
  }

  protected static class BaseActivityUnbinder<T extends LayerFragmentActivity> implements Unbinder {
    private T target;

    protected BaseActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /** Clears the target's views; subclasses clear theirs after these. */
    protected void unbind(T target) {
      clearFields(target);
    }

    // the older studio activities' binders clear their fields under these names, then the base's
    protected void clearFields(T target) {
      clearViews(target);
    }

    protected void clearViews(T target) {
      releaseViews(target);
    }

    protected void releaseViews(T target) {
      target.mAppBarLayout = null;
      target.mToolBar = null;
      target.mTabLayout = null;
    }
  }
}
