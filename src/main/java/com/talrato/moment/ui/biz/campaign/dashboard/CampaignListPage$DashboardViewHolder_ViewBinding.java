/*
 * Binds one campaign card's views to a DashboardViewHolder and releases them again. The
 * constructor looks up each view by id in the item view and stores it in the matching holder
 * field. unbind sets every one of those fields back to null and can run only once.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

import me.grantland.widget.AutofitTextView;

public class CampaignListPage$DashboardViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, and a second unbind call fails on that.
   */
  private CampaignListPage.DashboardViewHolder target;

  public CampaignListPage$DashboardViewHolder_ViewBinding(CampaignListPage.DashboardViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks this id or the view is not of the given class,
    // and the quoted field name goes into that message.
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.textview_type, "field 'type'", TextView.class);
    target.option = Utils.findRequiredViewAsType(source, R.id.imageview_option, "field 'option'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.textview_status, "field 'status'", TextView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.textview_schedule, "field 'schedule'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.textview_cost, "field 'cost'", AutofitTextView.class);
    target.costType = Utils.findRequiredViewAsType(source, R.id.textview_cost_type, "field 'costType'", TextView.class);
    target.spend = Utils.findRequiredViewAsType(source, R.id.textview_spend, "field 'spend'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignListPage.DashboardViewHolder target = this.target;
    // this.target is cleared before the fields are, so any later unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.type = null;
    target.option = null;
    target.status = null;
    target.schedule = null;
    target.cost = null;
    target.costType = null;
    target.spend = null;
  }
}
