/*
 * Binds the radius seek bar's SeekBar and label TextView by id from the inflated layout, and nulls
 * both on unbind.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class BusinessAreaRadiusSeekBar_ViewBinding implements Unbinder {
  private BusinessAreaRadiusSeekBar target;

  public BusinessAreaRadiusSeekBar_ViewBinding(BusinessAreaRadiusSeekBar target, View source) {
    this.target = target;

    // Required lookups throw if either id is missing or holds another view type, so the seek bar
    // layout must supply both.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.radiusTextView = Utils.findRequiredViewAsType(source, R.id.textview, "field 'radiusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BusinessAreaRadiusSeekBar target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.radiusTextView = null;
  }
}
