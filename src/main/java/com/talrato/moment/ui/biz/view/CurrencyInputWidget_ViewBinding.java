/*
 * Connects a CurrencyInputWidget to its three child views by id, and later disconnects them. The
 * constructor looks each id up in source and fails if a view is missing or of the wrong type.
 * unbind sets the three fields to null and throws if it is called a second time.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CurrencyInputWidget_ViewBinding implements Unbinder {
  private CurrencyInputWidget target;

  public CurrencyInputWidget_ViewBinding(CurrencyInputWidget target, View source) {
    this.target = target;

    target.currencyTextView = Utils.findRequiredViewAsType(source, R.id.textview_currency, "field 'currencyTextView'", TextView.class);
    target.amountEditText = Utils.findRequiredViewAsType(source, R.id.edittext_amount, "field 'amountEditText'", EditText.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.textview_error, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CurrencyInputWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind hit the check above.
    this.target = null;

    target.currencyTextView = null;
    target.amountEditText = null;
    target.errorTextView = null;
  }
}
