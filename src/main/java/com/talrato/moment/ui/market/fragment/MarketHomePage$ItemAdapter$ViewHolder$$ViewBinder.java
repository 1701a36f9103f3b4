/*
 * Binds a sticker cell's package icon, sound badge and name label from its item view, and returns
 * an unbinder that clears the same three fields. Each view is found with Finder.findRequiredView
 * and cast to the field's type, so a missing id fails at bind time. After the first unbind the
 * unbinder no longer holds the holder, and calling unbind again throws IllegalStateException.
 */
package com.talrato.moment.ui.market.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketHomePage$ItemAdapter$ViewHolder$$ViewBinder<T extends MarketHomePage.ItemAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ItemViewHolderUnbinder unbinder = createUnbinder(target);
    View view;

    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.imageview_icon, "field 'icon'");

    view = finder.findRequiredView(source, R.id.imageview_sound, "field 'sound'");
    target.sound = finder.castView(view, R.id.imageview_sound, "field 'sound'");

    // The field named title is bound to the textview_name id, not textview_title, so the label it
    // holds is the cell's name view.
    view = finder.findRequiredView(source, R.id.textview_name, "field 'title'");
    target.title = finder.castView(view, R.id.textview_name, "field 'title'");

    return unbinder;
  }

  protected ItemViewHolderUnbinder<T> createUnbinder(T target) {
    return new ItemViewHolderUnbinder<T>(target);
  }

  protected static class ItemViewHolderUnbinder<T extends MarketHomePage.ItemAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ItemViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {

      target.icon = null;

      target.sound = null;

      target.title = null;

    }
  }
}
