/*
 * Wires the single amount text of a refund row into a TransactionsPage.RefundViewHolder and clears
 * it again on unbind.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TransactionsPage$RefundViewHolder_ViewBinding implements Unbinder {
  private TransactionsPage.RefundViewHolder target;

  public TransactionsPage$RefundViewHolder_ViewBinding(TransactionsPage.RefundViewHolder target,
      View source) {
    this.target = target;

    target.amount = Utils.findRequiredViewAsType(source, R.id.textview_amount, "field 'amount'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionsPage.RefundViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws, so this binding can be used only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amount = null;
  }
}
