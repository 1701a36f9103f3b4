/*
 * Connects a MarketHomePage's mListView field to the view with id listview, and returns an
 * unbinder that sets that field back to null. bind finds the view with Finder.findRequiredView,
 * which fails if the view is missing, and then casts it to the field's type.
 */
package com.talrato.moment.ui.market.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketHomePage$$ViewBinder<T extends MarketHomePage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    HomePageUnbinder unbinder = createUnbinder(target);
    View view;

    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");

    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder whose clearViews also clears their own
   * fields.
   */
  protected HomePageUnbinder<T> createUnbinder(T target) {
    return new HomePageUnbinder<T>(target);
  }

  protected static class HomePageUnbinder<T extends MarketHomePage> implements Unbinder {
    private T target;

    protected HomePageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first call drops the reference, so a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {

      target.mListView = null;

    }
  }
}
