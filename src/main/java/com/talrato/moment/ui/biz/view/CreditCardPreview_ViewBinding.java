/*
 * Finds the four child views of CreditCardPreview by id and assigns them to the view's brand,
 * digits, selected and alert fields. unbind clears those fields and may run only once.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CreditCardPreview_ViewBinding implements Unbinder {
  private CreditCardPreview target;

  public CreditCardPreview_ViewBinding(CreditCardPreview target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view is not of the given class;
    // the description names the field in that error.
    target.brandImageView = Utils.findRequiredViewAsType(source, R.id.imageview_brand, "field 'brandImageView'", ImageView.class);
    target.fourDigitsTextView = Utils.findRequiredViewAsType(source, R.id.textview_4digits, "field 'fourDigitsTextView'", TextView.class);
    target.selectedImageView = Utils.findRequiredViewAsType(source, R.id.imageview_selected, "field 'selectedImageView'", ImageView.class);
    target.alertImageView = Utils.findRequiredViewAsType(source, R.id.imageview_alert, "field 'alertImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreditCardPreview target = this.target;
    // Repeating unbind fails here because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandImageView = null;
    target.fourDigitsTextView = null;
    target.selectedImageView = null;
    target.alertImageView = null;
  }
}
