/*
 * Fills ShoppingCartView's five view fields from the inflated layout root when the view calls
 * ButterKnife.bind after inflating, and nulls them in unbind. Each lookup throws when an id is
 * missing or has the wrong type, and a second unbind throws.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ShoppingCartView_ViewBinding implements Unbinder {
  private ShoppingCartView target;

  public ShoppingCartView_ViewBinding(ShoppingCartView target, View source) {
    this.target = target;

    // Every lookup is required, and the message names the field that failed.
    target.myPointsTextView = Utils.findRequiredViewAsType(source, R.id.tv_my_points, "field 'myPointsTextView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    target.totalPriceTextView = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'totalPriceTextView'", TextView.class);
    target.itemCountTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_count, "field 'itemCountTextView'", TextView.class);
    target.purchaseTextView = Utils.findRequiredViewAsType(source, R.id.tv_purchase, "field 'purchaseTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoppingCartView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the check above.
    this.target = null;

    // Once listView is null again, ShoppingCartView's next attach inflates and binds a fresh
    // layout.
    target.myPointsTextView = null;
    target.listView = null;
    target.totalPriceTextView = null;
    target.itemCountTextView = null;
    target.purchaseTextView = null;
  }
}
