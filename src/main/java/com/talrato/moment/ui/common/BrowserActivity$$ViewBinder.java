/*
 * Binds BrowserActivity's web view and progress bar on top of the bindings made by
 * LayerFragmentActivity$$ViewBinder. It also supplies an unbinder subclass that clears those two
 * fields too. bind goes through super.bind first, so the base views are bound and the unbinder
 * comes from createUnbinder below.
 */
package com.talrato.moment.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;

/**
 * super.bind calls the overridden createUnbinder, which is why the cast to BrowserActivityUnbinder
 * holds.
 */
public class BrowserActivity$$ViewBinder<T extends BrowserActivity> extends LayerFragmentActivity$$ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    BrowserActivityUnbinder<T> unbinder = (BrowserActivityUnbinder<T>) super.bind(finder, target, source);
    // findRequiredView fails when the id is missing from the source, and its description string
    // names the field in that error.
    target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
    target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'"), R.id.progressbar, "field 'mProgressBar'");
    return unbinder;
  }

  @Override
  protected BrowserActivityUnbinder<T> createUnbinder(T target) { return new BrowserActivityUnbinder<>(target); }

  protected static class BrowserActivityUnbinder<T extends BrowserActivity> extends BaseActivityUnbinder<T> {
    protected BrowserActivityUnbinder(T target) { super(target); }

    @Override
    protected void releaseViews(final T target) {
      // The base class's fields are released first, then the two views bound here.
      super.releaseViews(target);
      // Nulling the fields leaves the activity holding no view references once it is unbound.
      target.mWebView = null;
      target.mProgressBar = null;
    }
  }
}
