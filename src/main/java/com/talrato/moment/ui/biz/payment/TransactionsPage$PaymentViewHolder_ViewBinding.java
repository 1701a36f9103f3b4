/*
 * Binds the seven views of one payment row into a TransactionsPage.PaymentViewHolder and later
 * releases them. The constructor looks up each view by id under the given root and writes it into
 * the holder's fields. unbind nulls those same fields and the stored target, so each binding can
 * be unbound only once.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TransactionsPage$PaymentViewHolder_ViewBinding implements Unbinder {
  private TransactionsPage.PaymentViewHolder target;

  public TransactionsPage$PaymentViewHolder_ViewBinding(TransactionsPage.PaymentViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class.
    // The quoted text names the field in that error.
    target.id = Utils.findRequiredViewAsType(source, R.id.textview_id, "field 'id'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.textview_amount, "field 'amount'", TextView.class);
    target.error = Utils.findRequiredViewAsType(source, R.id.textview_error, "field 'error'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.textview_type, "field 'type'", TextView.class);
    target.fourDigits = Utils.findRequiredViewAsType(source, R.id.textview_4digits, "field 'fourDigits'", TextView.class);
    target.brand = Utils.findRequiredViewAsType(source, R.id.imageview_brand, "field 'brand'", ImageView.class);
  }

  @Override
  public void unbind() {
    TransactionsPage.PaymentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id = null;
    target.amount = null;
    target.error = null;
    target.name = null;
    target.type = null;
    target.fourDigits = null;
    target.brand = null;
  }
}
