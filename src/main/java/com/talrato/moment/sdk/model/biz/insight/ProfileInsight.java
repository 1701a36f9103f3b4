/*
 * Profile-level insight with four Values series filled from the JSON sub-objects "fo", "v", "c"
 * and "pe", and printed through Guava's toStringHelper.
 */
package com.talrato.moment.sdk.model.biz.insight;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ProfileInsight extends Insight {
    /**
     * Creating all four lists up front gives fromJSONObject and fill something to append to on a
     * new instance.
     */
    public ProfileInsight() {
        followers = new Values();
        views = new Values();
        callToAction = new Values();
        postEngagements = new Values();
    }

    public Values followers;
    public Values views;
    public Values callToAction;
    public Values postEngagements;

    public ProfileInsight fromJSONObject(JSONObject json) {
        // optJSONObject returns null for a missing or non-object key, and fill then leaves that
        // list unchanged.
        fill(followers, json.optJSONObject("fo"));
        fill(views, json.optJSONObject("v"));
        fill(callToAction, json.optJSONObject("c"));
        fill(postEngagements, json.optJSONObject("pe"));
        return this;
    }

    /**
     * Appends to values only when sub is present.
     */
    private static void fill(Values values, JSONObject sub) {
        if (sub != null) {
            values.fromJSONObject(sub);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("followers", followers)
            .add("views", views)
            .add("call_to_action", callToAction)
            .add("post_engagements", postEngagements)
            .toString();
    }
}
