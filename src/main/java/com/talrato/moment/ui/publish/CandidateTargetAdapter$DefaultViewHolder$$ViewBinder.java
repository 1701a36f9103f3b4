/*
 * Binds the three views of a default publish-target row (icon, name and selection checkbox) onto a
 * CandidateTargetAdapter.DefaultViewHolder through ButterKnife, and returns an Unbinder that later
 * nulls them. bind must run first, and the unbinder it returns holds the holder until unbind
 * clears it.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class CandidateTargetAdapter$DefaultViewHolder$$ViewBinder<T extends CandidateTargetAdapter.DefaultViewHolder> implements ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field description when the id is missing or the view has the
   * wrong type, so the row layout must contain all three ids.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.publish_target_imageview, "field 'icon'");
    target.icon = finder.castView(view, R.id.publish_target_imageview, "field 'icon'");
    view = finder.findRequiredView(source, R.id.publish_target_textview, "field 'name'");
    target.name = finder.castView(view, R.id.publish_target_textview, "field 'name'");
    view = finder.findRequiredView(source, R.id.publish_target_checkbox, "field 'selected'");
    target.selected = finder.castView(view, R.id.publish_target_checkbox, "field 'selected'");
    return unbinder;
  }

  protected DefaultViewHolderUnbinder<T> createUnbinder(T target) {
    return new DefaultViewHolderUnbinder<>(target);
  }

  protected static class DefaultViewHolderUnbinder<T extends CandidateTargetAdapter.DefaultViewHolder> implements Unbinder {
    private T target;

    protected DefaultViewHolderUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws because target is already null, and clearing it drops this unbinder's
     * reference to the holder.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.icon = null;
      target.name = null;
      target.selected = null;
    }
  }
}
