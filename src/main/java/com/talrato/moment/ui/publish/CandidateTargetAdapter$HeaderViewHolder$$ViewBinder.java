/*
 * Binds the single caption TextView of a section header onto a
 * CandidateTargetAdapter.HeaderViewHolder with ButterKnife, and returns an Unbinder that later
 * nulls it.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class CandidateTargetAdapter$HeaderViewHolder$$ViewBinder<T extends CandidateTargetAdapter.HeaderViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    // A header layout that lacks publish_target_textview_header, or holds a non-TextView under
    // that id, makes this lookup throw.
    view = finder.findRequiredView(source, R.id.publish_target_textview_header, "field 'header'");
    target.header = finder.castView(view, R.id.publish_target_textview_header, "field 'header'");
    return unbinder;
  }

  protected HeaderViewHolderUnbinder<T> createUnbinder(T target) {
    return new HeaderViewHolderUnbinder<>(target);
  }

  protected static class HeaderViewHolderUnbinder<T extends CandidateTargetAdapter.HeaderViewHolder> implements Unbinder {
    private T target;

    protected HeaderViewHolderUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding twice throws, because after the first call the field is null and the unbinder no
     * longer references the holder.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.header = null;
    }
  }
}
