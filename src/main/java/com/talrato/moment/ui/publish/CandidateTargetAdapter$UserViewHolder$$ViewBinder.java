/*
 * Wires a follower row's icon, name, uid text and selection checkbox into a
 * CandidateTargetAdapter.UserViewHolder through ButterKnife, and returns an Unbinder that nulls
 * the same four fields. It looks up the same ids as the group binder but fills a different holder
 * class, the one the adapter uses for the recipient_cell layout.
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

public class CandidateTargetAdapter$UserViewHolder$$ViewBinder<T extends CandidateTargetAdapter.UserViewHolder> implements ViewBinder<T> {
  /**
   * Lookups run in declaration order, and the first absent or mistyped id throws with its quoted
   * field description, leaving the later fields unset.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.textview_name, "field 'name'");
    target.name = finder.castView(view, R.id.textview_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.textview_uid, "field 'uid'");
    target.uid = finder.castView(view, R.id.textview_uid, "field 'uid'");
    view = finder.findRequiredView(source, R.id.checkbox_selection, "field 'selected'");
    target.selected = finder.castView(view, R.id.checkbox_selection, "field 'selected'");
    return unbinder;
  }

  protected UserViewHolderUnbinder<T> createUnbinder(T target) {
    return new UserViewHolderUnbinder<>(target);
  }

  protected static class UserViewHolderUnbinder<T extends CandidateTargetAdapter.UserViewHolder> implements Unbinder {
    private T target;

    protected UserViewHolderUnbinder(T target) {
      this.target = target;
    }

    /**
     * Being final keeps the already-cleared check and the null-out around every clearViews
     * override, and a repeated call throws IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.icon = null;
      target.name = null;
      target.uid = null;
      target.selected = null;
    }
  }
}
