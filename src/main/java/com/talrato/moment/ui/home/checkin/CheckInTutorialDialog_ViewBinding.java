/*
 * Binds the dialog's positive button on construction and nulls it on unbind; a missing button
 * throws, and so does a second unbind.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CheckInTutorialDialog_ViewBinding implements Unbinder {

  private CheckInTutorialDialog target;

  public CheckInTutorialDialog_ViewBinding(CheckInTutorialDialog target, View source) {
    this.target = target;
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.btn_positive, "field 'positiveButton'", Button.class);
  }

  @Override public void unbind() {
    CheckInTutorialDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the field, so any later unbind fails fast.
    this.target = null;
    target.positiveButton = null;
  }
}
