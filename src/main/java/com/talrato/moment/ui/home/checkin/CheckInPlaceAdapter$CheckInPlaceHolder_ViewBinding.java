/*
 * Binds the eight views of one place row to the matching fields of the row holder, and later
 * releases them. The constructor looks up every id inside the row's root view at once, so all
 * fields are filled before the holder is first bound with data. The expected order is to construct
 * once with the holder and its root view, then call unbind at most once.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CheckInPlaceAdapter$CheckInPlaceHolder_ViewBinding implements Unbinder {
  private CheckInPlaceAdapter.CheckInPlaceHolder target;

  public CheckInPlaceAdapter$CheckInPlaceHolder_ViewBinding(CheckInPlaceAdapter.CheckInPlaceHolder target, View source) {
    this.target = target;

    // Each lookup searches only within source and casts to the given class. The quoted field name
    // is used in Butter Knife's error message if the id is missing.
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'thumbnailImage'", ImageView.class);
    target.selectedImage = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'selectedImage'", ImageView.class);
    target.checkInNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_checkin_name, "field 'checkInNameTextView'", TextView.class);
    target.checkInAddressText = Utils.findRequiredViewAsType(source, R.id.tv_checkin_address, "field 'checkInAddressText'", TextView.class);
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'distanceTextView'", TextView.class);
    target.popInIconImageView = Utils.findRequiredViewAsType(source, R.id.iv_popin_icon, "field 'popInIconImageView'", ImageView.class);
    target.popInStatusTextView = Utils.findRequiredViewAsType(source, R.id.tv_popin_status, "field 'popInStatusTextView'", TextView.class);
    target.nearbyTextView = Utils.findRequiredViewAsType(source, R.id.tv_nearby, "field 'nearbyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckInPlaceAdapter.CheckInPlaceHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of silently
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailImage = null;
    target.selectedImage = null;
    target.checkInNameTextView = null;
    target.checkInAddressText = null;
    target.distanceTextView = null;
    target.popInIconImageView = null;
    target.popInStatusTextView = null;
    target.nearbyTextView = null;
  }
}
