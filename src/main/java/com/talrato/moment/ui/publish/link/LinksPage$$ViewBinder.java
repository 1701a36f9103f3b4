/*
 * Wires a LinksPage to its views and later clears them. bind looks up the projector view and the
 * link usage view in the source by id, stores them on the target, and returns a PageUnbinder that
 * holds the target. Calling unbind on that object nulls both fields and drops its reference, so
 * unbind works once per bind.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProjectorView;

public class LinksPage$$ViewBinder<T extends LinksPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'");
    target.mProjectorView = finder.castView(view, R.id.projector_view, "field 'mProjectorView'");
    // The usage hint field is a plain View, so the found view is stored without a cast.
    target.mLinkUsageView = finder.findRequiredView(source, R.id.link_usage, "field 'mLinkUsageView'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }

  protected static class PageUnbinder<T extends LinksPage> implements Unbinder {
    private T page;

    protected PageUnbinder(T target) {
      this.page = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds the reference already null and throws instead of clearing again.
      if (page == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      unbindViews(page);
      page = null;
    }

    protected void unbindViews(T p) {
      p.mProjectorView = null;
      p.mLinkUsageView = null;
    }
  }
}
