/*
 * Binds CheckInRecordPage's my-location button from the view tree on construction and clears it on
 * unbind before the base map bindings are released; a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.map.BaseMapPage_ViewBinding;
import com.talrato.moment.widget.haptic.HapticButton;

public class CheckInRecordPage_ViewBinding extends BaseMapPage_ViewBinding {

  private CheckInRecordPage target;

  public CheckInRecordPage_ViewBinding(CheckInRecordPage target, View source) {
    super(target, source);
    this.target = target;
    // findRequiredViewAsType throws when button_my_location is missing or has another type.
    target.myLocationView = Utils.findRequiredViewAsType(source, R.id.button_my_location, "field 'myLocationView'", HapticButton.class);
  }

  @Override public void unbind() {
    CheckInRecordPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.myLocationView = null;
    super.unbind();
  }
}
