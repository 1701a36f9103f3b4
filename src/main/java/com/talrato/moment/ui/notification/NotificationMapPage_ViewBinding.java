/*
 * Binds NotificationMapPage's view fields after the base map bindings, looking each one up by id
 * in the source view. unbind clears the same fields again. Every lookup is required, so a layout
 * missing one of these ids fails binding with the field name in the message, and the typed lookups
 * also check the view class.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.map.BaseMapPage_ViewBinding;
import com.talrato.moment.widget.CircleImageView;

public class NotificationMapPage_ViewBinding extends BaseMapPage_ViewBinding {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private NotificationMapPage target;

  public NotificationMapPage_ViewBinding(NotificationMapPage target, View source) {
    super(target, source);

    this.target = target;

    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.textview_location_name, "field 'mLocationTextView'", TextView.class);
    target.mTimestampTextView = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'mTimestampTextView'", TextView.class);
    target.mThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'mThumbnailImageView'", CircleImageView.class);
    target.mThumbnailView = Utils.findRequiredView(source, R.id.thumbnail, "field 'mThumbnailView'");
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.button_share, "field 'mShareButton'", ImageButton.class);
    target.mInformationView = Utils.findRequiredView(source, R.id.information, "field 'mInformationView'");
    target.mRippleView = Utils.findRequiredView(source, R.id.ripple, "field 'mRippleView'");
    target.mMask = Utils.findRequiredView(source, R.id.mask, "field 'mMask'");
  }

  @Override
  public void unbind() {
    NotificationMapPage target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationTextView = null;
    target.mTimestampTextView = null;
    target.mThumbnailImageView = null;
    target.mThumbnailView = null;
    target.mShareButton = null;
    target.mInformationView = null;
    target.mRippleView = null;
    target.mMask = null;

    // The base bindings are released after this class's own fields.
    super.unbind();
  }
}
