/*
 * Binds a BankPage.ViewHolder row: bind fetches the coin text view and the buy button from the
 * source by id, casts them and assigns them to the holder, then returns an unbinder. Its unbind
 * nulls both fields and then its own target, so a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.market;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class BankPage$ViewHolder$$ViewBinder<T extends BankPage.ViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    HolderUnbinder<T> result = createUnbinder(target);
    target.coin = finder.castView(finder.findRequiredView(source, R.id.bank_cell_textview_coin, "field 'coin'"), R.id.bank_cell_textview_coin, "field 'coin'");
    target.buy = finder.castView(finder.findRequiredView(source, R.id.bank_cell_button_buy, "field 'buy'"), R.id.bank_cell_button_buy, "field 'buy'");
    return result;
  }

  protected HolderUnbinder<T> createUnbinder(T target) {
    return new HolderUnbinder<>(target);
  }

  protected static class HolderUnbinder<T extends BankPage.ViewHolder> implements Unbinder {
    private BankPage.ViewHolder target;

    protected HolderUnbinder(BankPage.ViewHolder target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    /**
     * Subclasses may override this to clear more fields; unbind calls it before it drops the
     * target.
     */
    protected void releaseViews(BankPage.ViewHolder target) {
      target.coin = null;
      target.buy = null;
    }
  }
}
