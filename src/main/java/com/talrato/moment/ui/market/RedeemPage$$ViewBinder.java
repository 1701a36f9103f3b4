/*
 * Fills a RedeemPage's coin text view and promotion list view by looking each one up by id in the
 * source and casting it to the field's type. It then returns an unbinder that sets those same two
 * fields back to null.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class RedeemPage$$ViewBinder<T extends RedeemPage> implements ViewBinder<T> {
  /**
   * Both ids must exist in the source layout; findRequiredView reports a missing one using the
   * quoted field name.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.redeem_textview_coins, "field 'mCoinTextView'");
    target.mCoinTextView = finder.castView(view, R.id.redeem_textview_coins, "field 'mCoinTextView'");
    view = finder.findRequiredView(source, R.id.redeem_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.redeem_listview, "field 'mListView'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  /**
   * Simple unbinder that has not dependence on finder.
   */
  protected static class PageUnbinder<T extends RedeemPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after clearing, so a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mCoinTextView = null;
      target.mListView = null;
    }
  }
}
