/*
 * Connects the page's annotated view fields to the inflated layout and disconnects them again. The
 * constructor looks up every required view by its id and assigns it to the matching field on the
 * page. unbind nulls those same fields and may be called only once per binding.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorProgressbar;
import com.talrato.moment.widget.insights.InsightItem;

import me.grantland.widget.AutofitTextView;

public class CampaignInsightPage_ViewBinding implements Unbinder {
  /**
   * Page whose fields are filled; it is set to null by unbind, so a repeated unbind can be
   * detected.
   */
  private CampaignInsightPage target;

  /**
   * Each lookup is required: a view missing from source, or of another type, fails with an error
   * that names the field in the quoted description.
   */
  public CampaignInsightPage_ViewBinding(CampaignInsightPage target, View source) {
    this.target = target;

    target.campaignInsightView = Utils.findRequiredViewAsType(source, R.id.campaign_insight_view, "field 'campaignInsightView'", ScrollView.class);
    target.periodText = Utils.findRequiredViewAsType(source, R.id.period_text, "field 'periodText'", TextView.class);
    target.colorProgress = Utils.findRequiredViewAsType(source, R.id.color_progress, "field 'colorProgress'", ColorProgressbar.class);
    target.campaignCompletedText = Utils.findRequiredViewAsType(source, R.id.campaign_completed_text, "field 'campaignCompletedText'", TextView.class);
    target.cpvContentText = Utils.findRequiredViewAsType(source, R.id.cpv_content, "field 'cpvContentText'", AutofitTextView.class);
    target.spendContentText = Utils.findRequiredViewAsType(source, R.id.spend_content, "field 'spendContentText'", AutofitTextView.class);
    target.storeVisitsInsightItem = Utils.findRequiredViewAsType(source, R.id.store_visits_insight_item, "field 'storeVisitsInsightItem'", InsightItem.class);
    target.geoinfoViewsInsightItem = Utils.findRequiredViewAsType(source, R.id.geoinfo_views_insight_item, "field 'geoinfoViewsInsightItem'", InsightItem.class);
    target.geoInfoFollowersInsightItem = Utils.findRequiredViewAsType(source, R.id.geoInfo_followers_insight_item, "field 'geoInfoFollowersInsightItem'", InsightItem.class);
    target.callToActionsPhoneInsightItem = Utils.findRequiredViewAsType(source, R.id.call_to_actions_phone_insight_item, "field 'callToActionsPhoneInsightItem'", InsightItem.class);
    target.callToActionsWebsiteInsightItem = Utils.findRequiredViewAsType(source, R.id.call_to_actions_website_insight_item, "field 'callToActionsWebsiteInsightItem'", InsightItem.class);
    target.campaignEmptyView = Utils.findRequiredViewAsType(source, R.id.campaign_empty_view, "field 'campaignEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignInsightPage target = this.target;
    // A second unbind throws because target was already cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so the binding no longer keeps the
    // page alive.
    this.target = null;

    target.campaignInsightView = null;
    target.periodText = null;
    target.colorProgress = null;
    target.campaignCompletedText = null;
    target.cpvContentText = null;
    target.spendContentText = null;
    target.storeVisitsInsightItem = null;
    target.geoinfoViewsInsightItem = null;
    target.geoInfoFollowersInsightItem = null;
    target.callToActionsPhoneInsightItem = null;
    target.callToActionsWebsiteInsightItem = null;
    target.campaignEmptyView = null;
  }
}
