/*
 * Fills WarningView's three child view fields by id from a source view and clears them again on
 * unbind; ButterKnife.bind(this) in WarningView creates one of these. findRequiredViewAsType
 * throws when a view is missing or has the wrong type, and the message names the field.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class WarningView_ViewBinding implements Unbinder {
  private WarningView target;

  public WarningView_ViewBinding(WarningView target, View source) {
    this.target = target;

    target.mIconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIconImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'mTitleTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'mDescriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    WarningView target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconImageView = null;
    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
  }
}
