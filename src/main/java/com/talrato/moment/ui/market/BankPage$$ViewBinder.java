/*
 * Wires the list view of a BankPage: bind looks up the required view with the listview id through
 * the finder, casts it and stores it on the target, then returns an unbinder that clears that
 * field. The unbinder drops its own target reference after the first release, so calling unbind a
 * second time throws IllegalStateException.
 */
package com.talrato.moment.ui.market;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class BankPage$$ViewBinder<T extends BankPage> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    PageUnbinder<T> result = createUnbinder(target);
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    return result;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends BankPage> implements Unbinder {
    private BankPage target;

    protected PageUnbinder(BankPage target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(BankPage target) {
      target.mListView = null;
    }
  }
}
