/*
 * Visit-campaign insight with four Values series filled from the JSON sub-objects "sv", "gv", "gf"
 * and "c", and printed through Guava's toStringHelper.
 */
package com.talrato.moment.sdk.model.biz.insight;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class VisitCampaignInsight extends Insight {
    /**
     * The lists are created here so fromJSONObject has instances to append to.
     */
    public VisitCampaignInsight() {
        storeVisits = new Values();
        geoinfoVisits = new Values();
        geoInfoFollowers = new Values();
        callToActions = new Values();
    }

    public Values storeVisits;
    public Values geoinfoVisits;
    public Values geoInfoFollowers;
    public Values callToActions;

    public VisitCampaignInsight fromJSONObject(JSONObject json) {
        // Each call appends the parsed counts to the lists created in the constructor instead of
        // replacing their contents.
        storeVisits.fromJSONObject(json.optJSONObject("sv"));
        geoinfoVisits.fromJSONObject(json.optJSONObject("gv"));
        geoInfoFollowers.fromJSONObject(json.optJSONObject("gf"));
        callToActions.fromJSONObject(json.optJSONObject("c"));
        return this;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("store_visits", storeVisits)
            .add("geoinfo_visits", geoinfoVisits)
            .add("geoinfo_followers", geoInfoFollowers)
            .add("call_to_actions", callToActions)
            .toString();
    }
}
