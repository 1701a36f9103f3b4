/*
 * Finds the required content-type Spinner in a source view and assigns it to a TypeViewHolder. It
 * returns an unbinder that nulls that field on its single permitted unbind call.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class ProfileAdapter$TypeViewHolder$$ViewBinder<T extends ProfileAdapter.TypeViewHolder>  implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    TypeViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.profile_page_content_type, "field 'contentTypeSpinner'");
    // The explicit Spinner type argument makes a view of another class under this id fail here,
    // during binding, rather than later.
    target.contentTypeSpinner = finder.<Spinner>castView(view, R.id.profile_page_content_type, "field 'contentTypeSpinner'");
    return unbinder;
  }

  protected TypeViewHolderUnbinder<T> createUnbinder(T target) {
    return new TypeViewHolderUnbinder<T>(target);
  }

  protected static class TypeViewHolderUnbinder<T extends ProfileAdapter.TypeViewHolder> implements Unbinder {
    private T target;

    protected TypeViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Nulling target after clearing makes a repeated unbind throw instead of silently
      // succeeding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.contentTypeSpinner = null;
    }
  }
}
