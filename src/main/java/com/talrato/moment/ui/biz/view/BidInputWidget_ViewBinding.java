/*
 * Adds the bid widget's status label on top of the currency-input binding, which binds its own
 * views first in the super constructor.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class BidInputWidget_ViewBinding extends CurrencyInputWidget_ViewBinding {
  private BidInputWidget target;

  public BidInputWidget_ViewBinding(BidInputWidget target, View source) {
    super(target, source);

    this.target = target;

    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.textview_status, "field 'statusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BidInputWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTextView = null;

    // Clears the status label before the base binding clears its fields; a second unbind throws
    // here before reaching the base.
    super.unbind();
  }
}
