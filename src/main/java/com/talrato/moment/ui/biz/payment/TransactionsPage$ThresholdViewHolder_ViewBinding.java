/*
 * Connects the threshold and refund texts of the billing summary header row to a
 * TransactionsPage.ThresholdViewHolder. Construction fails if either id is missing from the row
 * view, and unbind detaches both fields.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TransactionsPage$ThresholdViewHolder_ViewBinding implements Unbinder {
  private TransactionsPage.ThresholdViewHolder target;

  public TransactionsPage$ThresholdViewHolder_ViewBinding(TransactionsPage.ThresholdViewHolder target,
      View source) {
    this.target = target;

    target.threshold = Utils.findRequiredViewAsType(source, R.id.textview_threshold, "field 'threshold'", TextView.class);
    target.refund = Utils.findRequiredViewAsType(source, R.id.textview_refund, "field 'refund'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionsPage.ThresholdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call hits the exception above.
    this.target = null;

    target.threshold = null;
    target.refund = null;
  }
}
