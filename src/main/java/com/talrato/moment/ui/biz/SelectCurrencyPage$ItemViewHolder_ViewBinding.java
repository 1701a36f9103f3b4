/*
 * Binds a currency row's name TextView and selection ImageView to its view holder, throwing if
 * either id is missing or has another type. unbind clears both and may run only once.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SelectCurrencyPage$ItemViewHolder_ViewBinding implements Unbinder {
  private SelectCurrencyPage.ItemViewHolder target;

  public SelectCurrencyPage$ItemViewHolder_ViewBinding(SelectCurrencyPage.ItemViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.textview, "field 'name'", TextView.class);
    // The ImageView's selected state is what marks the chosen currency in the list.
    target.selected = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'selected'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelectCurrencyPage.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.selected = null;
  }
}
