/*
 * Connects VisitCampaignCreatePage's annotated view fields to the inflated layout. The constructor
 * lets the superclass bind the shared fields, then looks up each of this page's views by ID and
 * stores it in the page. unbind clears those fields and then hands off to the superclass.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.campaign.CampaignCreatePage_ViewBinding;
import com.talrato.moment.ui.biz.view.CampaignDayPicker;
import com.talrato.moment.ui.biz.view.CampaignTimePicker;

public class VisitCampaignCreatePage_ViewBinding extends CampaignCreatePage_ViewBinding {
  private VisitCampaignCreatePage target;

  public VisitCampaignCreatePage_ViewBinding(VisitCampaignCreatePage target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup: if the ID is missing or the view is not of the given class, it throws,
    // and the quoted field name appears in the message.
    target.dayPicker = Utils.findRequiredViewAsType(source, R.id.campaign_day_picker, "field 'dayPicker'", CampaignDayPicker.class);
    target.timerPicker = Utils.findRequiredViewAsType(source, R.id.campaign_time_picker, "field 'timerPicker'", CampaignTimePicker.class);
    target.selectAreaTextView = Utils.findRequiredViewAsType(source, R.id.textview_select_area, "field 'selectAreaTextView'", TextView.class);
    target.selectAreaErrorTextView = Utils.findRequiredViewAsType(source, R.id.textview_select_area_error, "field 'selectAreaErrorTextView'", TextView.class);
    target.bizAreaContainer = Utils.findRequiredViewAsType(source, R.id.biz_area, "field 'bizAreaContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    VisitCampaignCreatePage target = this.target;
    // A second unbind call fails here rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayPicker = null;
    target.timerPicker = null;
    target.selectAreaTextView = null;
    target.selectAreaErrorTextView = null;
    target.bizAreaContainer = null;

    // Superclass fields are released after this page's own.
    super.unbind();
  }
}
