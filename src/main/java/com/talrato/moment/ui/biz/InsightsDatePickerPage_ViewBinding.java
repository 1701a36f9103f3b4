/*
 * Connects InsightsDatePickerPage's view fields to the views in its layout. The constructor looks
 * up each id in the source view as a required view of the declared type and stores it in the
 * matching field. unbind then clears every one of those fields and drops the page reference, so a
 * later call fails fast.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class InsightsDatePickerPage_ViewBinding implements Unbinder {
  private InsightsDatePickerPage target;

  public InsightsDatePickerPage_ViewBinding(InsightsDatePickerPage target, View source) {
    this.target = target;

    // The field-name string is used only to describe this field in the error raised when the view
    // is missing or of the wrong type.
    target.periodText = Utils.findRequiredViewAsType(source, R.id.period_text, "field 'periodText'", TextView.class);
    target.hoursIcon = Utils.findRequiredViewAsType(source, R.id.hours_icon, "field 'hoursIcon'", ImageView.class);
    target.hoursIcon2 = Utils.findRequiredViewAsType(source, R.id.hours_icon2, "field 'hoursIcon2'", ImageView.class);
    target.last7DaysText = Utils.findRequiredViewAsType(source, R.id.last_7_days_text, "field 'last7DaysText'", TextView.class);
    target.last14DaysText = Utils.findRequiredViewAsType(source, R.id.last_14_days_text, "field 'last14DaysText'", TextView.class);
    target.last1monthText = Utils.findRequiredViewAsType(source, R.id.last_1_month_text, "field 'last1monthText'", TextView.class);
    target.chooseATimePeriodText = Utils.findRequiredViewAsType(source, R.id.choose_a_time_period_text, "field 'chooseATimePeriodText'", TextView.class);
    target.startLayout = Utils.findRequiredViewAsType(source, R.id.start_layout, "field 'startLayout'", RelativeLayout.class);
    target.startIcon = Utils.findRequiredViewAsType(source, R.id.start_icon, "field 'startIcon'", ImageView.class);
    target.startText = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'startText'", TextView.class);
    target.endLayout = Utils.findRequiredViewAsType(source, R.id.end_layout, "field 'endLayout'", RelativeLayout.class);
    target.endIcon = Utils.findRequiredViewAsType(source, R.id.end_icon, "field 'endIcon'", ImageView.class);
    target.endText = Utils.findRequiredViewAsType(source, R.id.end_text, "field 'endText'", TextView.class);
  }

  @Override
  public void unbind() {
    InsightsDatePickerPage target = this.target;
    // The target is set to null after the first unbind, so a second call throws here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.periodText = null;
    target.hoursIcon = null;
    target.hoursIcon2 = null;
    target.last7DaysText = null;
    target.last14DaysText = null;
    target.last1monthText = null;
    target.chooseATimePeriodText = null;
    target.startLayout = null;
    target.startIcon = null;
    target.startText = null;
    target.endLayout = null;
    target.endIcon = null;
    target.endText = null;
  }
}
