/*
 * Binds the two time labels of CampaignTimePicker.ScheduleTimeView and routes their clicks back
 * into it. The constructor looks up each label by id, stores it into the target's field, and
 * installs a click listener that calls onStartTimeClick or onEndTimeClick. It keeps its own
 * references to both views so that unbind can later clear the target's fields and detach both
 * listeners.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CampaignTimePicker$ScheduleTimeView_ViewBinding implements Unbinder {
  private CampaignTimePicker.ScheduleTimeView target;

  private View startView;

  private View endView;

  public CampaignTimePicker$ScheduleTimeView_ViewBinding(CampaignTimePicker.ScheduleTimeView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.textview_time_start, "field 'startTextView' and method 'onStartTimeClick'");
    target.startTextView = Utils.castView(view, R.id.textview_time_start, "field 'startTextView'", TextView.class);
    // Held here only so unbind can remove the listener after the target's field has been cleared.
    startView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens a single time
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_time_end, "field 'endTextView' and method 'onEndTimeClick'");
    target.endTextView = Utils.castView(view, R.id.textview_time_end, "field 'endTextView'", TextView.class);
    endView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndTimeClick();
      }
    });
  }

  @Override
  public void unbind() {
    CampaignTimePicker.ScheduleTimeView target = this.target;
    // A second unbind call fails here instead of touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTextView = null;
    target.endTextView = null;

    startView.setOnClickListener(null);
    startView = null;
    endView.setOnClickListener(null);
    endView = null;
  }
}
