/*
 * Binds a group row's icon, name, uid text and selection checkbox onto a
 * CandidateTargetAdapter.GroupViewHolder through ButterKnife, and hands back an Unbinder that
 * nulls those same four fields. The ids here are the same ones UserViewHolder's binder looks up,
 * so both row layouts must define them.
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

public class CandidateTargetAdapter$GroupViewHolder$$ViewBinder<T extends CandidateTargetAdapter.GroupViewHolder> implements ViewBinder<T> {
  /**
   * The unbinder is created before any lookup, and a missing or mistyped view makes the Finder
   * throw with the quoted field name, so bind then returns nothing.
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

  protected GroupViewHolderUnbinder<T> createUnbinder(T target) {
    return new GroupViewHolderUnbinder<>(target);
  }

  protected static class GroupViewHolderUnbinder<T extends CandidateTargetAdapter.GroupViewHolder> implements Unbinder {
    private T target;

    protected GroupViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Called by unbind at most once per unbinder, since unbind throws once target has been set to
     * null.
     */
    protected void clearViews(T target) {
      target.icon = null;
      target.name = null;
      target.uid = null;
      target.selected = null;
    }
  }
}
