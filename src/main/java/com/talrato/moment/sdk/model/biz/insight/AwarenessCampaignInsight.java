/*
 * Collects awareness-campaign metrics from a JSON object with short keys. Impressions, reach and
 * profile click-through are held as Values, and their per-type breakdowns as TypeCountList;
 * Guava's toStringHelper prints them.
 */
package com.talrato.moment.sdk.model.biz.insight;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class AwarenessCampaignInsight extends Insight {
  public Values impressions;
  public Values reach;
  public Values profileClickThrough;
  public TypeCountList typesOfImpression;
  public TypeCountList typesOfReach;
  public TypeCountList typesOfProfileClickThrough;

  /**
   * All six fields start non-null, so fromJSONObject can call into them without checks.
   */
  public AwarenessCampaignInsight() {
    impressions = new Values();
    reach = new Values();
    profileClickThrough = new Values();
    typesOfImpression = new TypeCountList();
    typesOfReach = new TypeCountList();
    typesOfProfileClickThrough = new TypeCountList();
  }

  @Override
  public AwarenessCampaignInsight fromJSONObject(JSONObject json) {
    // The keys are "i", "r" and "p" for the totals and "it", "rt" and "pt" for the breakdowns.
    // optJSONObject yields null when a key is absent or not an object, and that null is passed on.
    // The json argument itself must be non-null.
    impressions.fromJSONObject(json.optJSONObject("i"));
    reach.fromJSONObject(json.optJSONObject("r"));
    profileClickThrough.fromJSONObject(json.optJSONObject("p"));
    typesOfImpression.fromJSONObject(json.optJSONObject("it"));
    typesOfReach.fromJSONObject(json.optJSONObject("rt"));
    typesOfProfileClickThrough.fromJSONObject(json.optJSONObject("pt"));
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("impressions", impressions)
            .add("reach", reach)
            .add("profile_click_through", profileClickThrough)
            .add("types_of_impression", typesOfImpression)
            .add("types_of_reach", typesOfReach)
            .add("types_of_profile_click_through", typesOfProfileClickThrough)
            .toString();
  }
}
