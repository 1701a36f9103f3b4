/*
 * Fills the subject, description and action fields of a RedeemAdapter row holder from its item
 * view, finding each by id and casting it to its field type. It returns an unbinder that nulls the
 * same three fields. The adapter's onBindViewHolder reads these fields, so bind has to happen
 * before the holder is bound to a promotion.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class RedeemPage$RedeemAdapter$ViewHolder$$ViewBinder<T extends RedeemPage.RedeemAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * All three ids are required; a cell layout lacking one fails here, naming the field.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    HolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.redeem_textview_subject, "field 'subject'");
    target.subject = finder.castView(view, R.id.redeem_textview_subject, "field 'subject'");
    view = finder.findRequiredView(source, R.id.redeem_textview_description, "field 'description'");
    target.description = finder.castView(view, R.id.redeem_textview_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.redeem_button_action, "field 'action'");
    target.action = finder.castView(view, R.id.redeem_button_action, "field 'action'");
    return unbinder;
  }

  protected HolderUnbinder<T> createUnbinder(T target) {
    return new HolderUnbinder<>(target);
  }

  /**
   * Simple unbinder that has not dependence on finder.
   */
  protected static class HolderUnbinder<T extends RedeemPage.RedeemAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected HolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Clearing is allowed once: target is nulled afterwards, so a repeat call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.subject = null;
      target.description = null;
      target.action = null;
    }
  }
}
