/*
 * Binds the preview card's screenshot image, location label and radius label by id from the
 * inflated layout, and nulls them on unbind.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class BizAreaPreview_ViewBinding implements Unbinder {
  private BizAreaPreview target;

  public BizAreaPreview_ViewBinding(BizAreaPreview target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or holds another view type; BizAreaPreview treats a
    // non-null screenshotImageView as the sign that its views are bound.
    target.screenshotImageView = Utils.findRequiredViewAsType(source, R.id.imageview_screenshot, "field 'screenshotImageView'", ImageView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'locationTextView'", TextView.class);
    target.radiusTextView = Utils.findRequiredViewAsType(source, R.id.textview_radius, "field 'radiusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BizAreaPreview target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.screenshotImageView = null;
    target.locationTextView = null;
    target.radiusTextView = null;
  }
}
