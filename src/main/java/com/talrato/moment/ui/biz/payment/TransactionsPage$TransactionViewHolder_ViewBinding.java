/*
 * Fills the container, id, timestamp, amount and export views of a transaction row into a
 * TransactionsPage.TransactionViewHolder from the inflated row, and nulls them again on unbind.
 * The container is checked only as a ViewGroup, so any ViewGroup subclass carrying that id passes
 * the lookup.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TransactionsPage$TransactionViewHolder_ViewBinding implements Unbinder {
  private TransactionsPage.TransactionViewHolder target;

  public TransactionsPage$TransactionViewHolder_ViewBinding(
      TransactionsPage.TransactionViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.id = Utils.findRequiredViewAsType(source, R.id.textview_id, "field 'id'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'timestamp'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.textview_amount, "field 'amount'", TextView.class);
    target.export = Utils.findRequiredViewAsType(source, R.id.button_export, "field 'export'", ImageButton.class);
  }

  @Override
  public void unbind() {
    TransactionsPage.TransactionViewHolder target = this.target;
    // The target reference is the only record of whether this binding is still live, which is why
    // a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.id = null;
    target.timestamp = null;
    target.amount = null;
    target.export = null;
  }
}
