/*
 * Connects VisitCampaignPreviewPage's annotated views to its inflated layout once the superclass
 * has bound the shared fields. Each view is a required lookup by ID and type, and unbind clears
 * them before calling the superclass.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.campaign.CampaignPreviewPage_ViewBinding;
import com.talrato.moment.ui.biz.view.BizAreaPreview;
import com.talrato.moment.ui.biz.view.CampaignDayPicker;

public class VisitCampaignPreviewPage_ViewBinding extends CampaignPreviewPage_ViewBinding {
  private VisitCampaignPreviewPage target;

  public VisitCampaignPreviewPage_ViewBinding(VisitCampaignPreviewPage target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this ID or the view is not the given class.
    target.bizAreaPreview = Utils.findRequiredViewAsType(source, R.id.biz_area_preview, "field 'bizAreaPreview'", BizAreaPreview.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.textview_schedule_date, "field 'dateTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.textview_schedule_time, "field 'timeTextView'", TextView.class);
    target.dayPicker = Utils.findRequiredViewAsType(source, R.id.campaign_day_picker, "field 'dayPicker'", CampaignDayPicker.class);
  }

  @Override
  public void unbind() {
    VisitCampaignPreviewPage target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bizAreaPreview = null;
    target.dateTextView = null;
    target.timeTextView = null;
    target.dayPicker = null;

    super.unbind();
  }
}
