/*
 * Binds the views of an InsightsPage layout to the page's fields and later clears them. The
 * constructor looks up each view id under the given root and stores it on the target. unbind drops
 * every one of those references and the link to the target, and it may run only once per binding.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.insights.InsightItem;

/**
 * Holds the page whose fields get filled. It becomes null after unbind, which is how a second
 * unbind is detected.
 */
public class InsightsPage_ViewBinding implements Unbinder {
  private InsightsPage target;

  /**
   * Each lookup must find its id under source or the constructor throws, so the layout passed in
   * has to contain all of these views. findRequiredViewAsType also casts to the given class and
   * throws if the view has another type. The quoted field names appear only in those error
   * messages.
   */
  public InsightsPage_ViewBinding(InsightsPage target, View source) {
    this.target = target;

    target.periodLayout = Utils.findRequiredViewAsType(source, R.id.period_layout, "field 'periodLayout'", RelativeLayout.class);
    // Fetched as a plain View with no cast, so the layout may use any view type for this id.
    target.profileInsightLayout = Utils.findRequiredView(source, R.id.profile_insight_layout, "field 'profileInsightLayout'");
    target.periodText = Utils.findRequiredViewAsType(source, R.id.period_text, "field 'periodText'", TextView.class);
    target.timezoneLayout = Utils.findRequiredViewAsType(source, R.id.timezone_layout, "field 'timezoneLayout'", LinearLayout.class);
    target.timezoneText = Utils.findRequiredViewAsType(source, R.id.timezone_text, "field 'timezoneText'", TextView.class);
    target.followersInsightItem = Utils.findRequiredViewAsType(source, R.id.followers_insight_item, "field 'followersInsightItem'", InsightItem.class);
    target.viewsInsightItem = Utils.findRequiredViewAsType(source, R.id.views_insight_item, "field 'viewsInsightItem'", InsightItem.class);
    target.reachsInsightItem = Utils.findRequiredViewAsType(source, R.id.reachs_insight_item, "field 'reachsInsightItem'", InsightItem.class);
    target.callToActionPhoneInsightItem = Utils.findRequiredViewAsType(source, R.id.call_to_action_phone_insight_item, "field 'callToActionPhoneInsightItem'", InsightItem.class);
    target.callToActionEmailInsightItem = Utils.findRequiredViewAsType(source, R.id.call_to_action_email_insight_item, "field 'callToActionEmailInsightItem'", InsightItem.class);
    target.callToActionWebsiteInsightItem = Utils.findRequiredViewAsType(source, R.id.call_to_action_website_insight_item, "field 'callToActionWebsiteInsightItem'", InsightItem.class);
    target.postEngagementsInsightItem = Utils.findRequiredViewAsType(source, R.id.post_engagements_insight_item, "field 'postEngagementsInsightItem'", InsightItem.class);
    target.storeVisitsInsightItem = Utils.findRequiredViewAsType(source, R.id.store_visits_insight_item, "field 'storeVisitsInsightItem'", InsightItem.class);
    target.geoInfoViewsInsightItem = Utils.findRequiredViewAsType(source, R.id.geoInfo_views_insight_item, "field 'geoInfoViewsInsightItem'", InsightItem.class);
    target.geoInfoReachsInsightItem = Utils.findRequiredViewAsType(source, R.id.geoInfo_reachs_insight_item, "field 'geoInfoReachsInsightItem'", InsightItem.class);
    target.geoInfoFollowersInsightItem = Utils.findRequiredViewAsType(source, R.id.geoInfo_followers_insight_item, "field 'geoInfoFollowersInsightItem'", InsightItem.class);
    target.profileClickInsightItem = Utils.findRequiredViewAsType(source, R.id.profile_click_insight_item, "field 'profileClickInsightItem'", InsightItem.class);
    target.framysInsightItem = Utils.findRequiredViewAsType(source, R.id.framys_insight_item, "field 'framysInsightItem'", InsightItem.class);
    target.geoCallToActionPhoneInsightItem = Utils.findRequiredViewAsType(source, R.id.geo_call_to_action_phone_insight_item, "field 'geoCallToActionPhoneInsightItem'", InsightItem.class);
    target.geoCallToActionWebsiteInsightItem = Utils.findRequiredViewAsType(source, R.id.geo_call_to_action_website_insight_item, "field 'geoCallToActionWebsiteInsightItem'", InsightItem.class);
    target.geoPostEngagementsInsightItem = Utils.findRequiredViewAsType(source, R.id.geo_post_engagements_insight_item, "field 'geoPostEngagementsInsightItem'", InsightItem.class);
    target.claimedPlaceLayout = Utils.findRequiredViewAsType(source, R.id.claimed_place_layout, "field 'claimedPlaceLayout'", RelativeLayout.class);
    // Only the RecyclerView itself is bound here; its layout manager and adapter are left to the
    // page.
    target.claimedPlaceListview = Utils.findRequiredViewAsType(source, R.id.claimed_place_listview, "field 'claimedPlaceListview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local first so the field can be cleared before the page's own fields
    // are.
    InsightsPage target = this.target;
    // A second call finds the field already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the page's hold on the view hierarchy. After this the page must not
    // touch any of these views until a new binding is made.
    target.periodLayout = null;
    target.profileInsightLayout = null;
    target.periodText = null;
    target.timezoneLayout = null;
    target.timezoneText = null;
    target.followersInsightItem = null;
    target.viewsInsightItem = null;
    target.reachsInsightItem = null;
    target.callToActionPhoneInsightItem = null;
    target.callToActionEmailInsightItem = null;
    target.callToActionWebsiteInsightItem = null;
    target.postEngagementsInsightItem = null;
    target.storeVisitsInsightItem = null;
    target.geoInfoViewsInsightItem = null;
    target.geoInfoReachsInsightItem = null;
    target.geoInfoFollowersInsightItem = null;
    target.profileClickInsightItem = null;
    target.framysInsightItem = null;
    target.geoCallToActionPhoneInsightItem = null;
    target.geoCallToActionWebsiteInsightItem = null;
    target.geoPostEngagementsInsightItem = null;
    target.claimedPlaceLayout = null;
    target.claimedPlaceListview = null;
  }
}
