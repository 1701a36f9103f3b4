/*
 * Binds the three views of a home-page category row from its item view: the title text, the "more"
 * text and the nested list. It then returns an unbinder that nulls those same three fields. Each
 * view is found with Finder.findRequiredView, so a row layout that lacks any of these ids fails
 * when bind runs rather than later when the view is used. unbind works only once: the first call
 * releases the holder, and any later call throws IllegalStateException.
 */
package com.talrato.moment.ui.market.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketHomePage$AssetAdapter$ViewHolder$$ViewBinder<T extends MarketHomePage.AssetAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    AssetViewHolderUnbinder unbinder = createUnbinder(target);
    View view;

    view = finder.findRequiredView(source, R.id.textview_title, "field 'title'");
    target.title = finder.castView(view, R.id.textview_title, "field 'title'");

    view = finder.findRequiredView(source, R.id.textview_more, "field 'more'");
    target.more = finder.castView(view, R.id.textview_more, "field 'more'");

    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");

    return unbinder;
  }

  protected AssetViewHolderUnbinder<T> createUnbinder(T target) {
    return new AssetViewHolderUnbinder<T>(target);
  }

  protected static class AssetViewHolderUnbinder<T extends MarketHomePage.AssetAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected AssetViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      clearViews(target);
      target = null;
    }

    /**
     * This must null exactly the fields that bind assigned. A view bound in bind but not cleared
     * here would stay reachable from the holder after unbind.
     */
    protected void clearViews(T target) {

      target.title = null;

      target.more = null;

      target.listView = null;

    }
  }
}
