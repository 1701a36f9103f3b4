/*
 * Binds RoundedAppDialog's four view fields by looking each id up in the source view. unbind nulls
 * them and clears the target, and a second unbind throws.
 */
package com.talrato.moment.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RoundedAppDialog_ViewBinding implements Unbinder {
  private RoundedAppDialog target;

  public RoundedAppDialog_ViewBinding(RoundedAppDialog target, View source) {
    this.target = target;

    // Each lookup is a required one, failing when the id is missing from source or has a different
    // view type.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTextView'", TextView.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.btn_positive, "field 'positiveButton'", Button.class);
    target.negativeTextView = Utils.findRequiredViewAsType(source, R.id.tv_negative, "field 'negativeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    RoundedAppDialog target = this.target;
    // A cleared target marks a finished unbind, so repeating it is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.positiveButton = null;
    target.negativeTextView = null;
  }
}
