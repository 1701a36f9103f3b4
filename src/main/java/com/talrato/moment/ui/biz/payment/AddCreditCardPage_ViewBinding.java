/*
 * Binds AddCreditCardPage's three view fields from a layout root and sends debounced save-button
 * clicks to onSaveClick. All binding happens in the constructor. unbind clears the fields and the
 * click listener and works only once, because a second call finds target null and throws.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.view.CreditCardWidget;

public class AddCreditCardPage_ViewBinding implements Unbinder {
  private AddCreditCardPage target;

  private View saveButtonView;

  public AddCreditCardPage_ViewBinding(AddCreditCardPage target, View source) {
    this.target = target;

    target.cardWidget = Utils.findRequiredViewAsType(source, R.id.card_widget, "field 'cardWidget'", CreditCardWidget.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.button_save, "field 'saveButton'", Button.class);
    // The button is held separately so that unbind can still detach its listener after the
    // target's field has been nulled.
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.buttonContainer = Utils.findRequiredView(source, R.id.button_container, "field 'buttonContainer'");
  }

  @Override
  public void unbind() {
    AddCreditCardPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled first, so a repeated unbind fails at the check above and does nothing else.
    this.target = null;

    target.cardWidget = null;
    target.saveButton = null;
    target.buttonContainer = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
