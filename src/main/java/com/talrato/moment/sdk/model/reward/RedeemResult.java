/*
 * Holds the outcome of a points redemption, filled from a JSON response and parceled through
 * RedeemResult$$Parcelable.
 */
package com.talrato.moment.sdk.model.reward;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class RedeemResult implements IJSONObjectCodec<RedeemResult> {
    public int status;
    public int lackPoints;
    public int availablePoints;
    public int totalPoints;
    
    @Override
    public RedeemResult fromJSONObject (JSONObject jo) {
        // A null jo leaves every field unchanged. Returning this lets callers chain new
        // RedeemResult().fromJSONObject(jo).
        if(null != jo) {
            // optInt yields 0 for a missing key, so an absent "lack_p" reads as 0 lackPoints.
            status = jo.optInt("status");
            lackPoints = jo.optInt("lack_p");
            availablePoints = jo.optInt("aval_p");
            totalPoints = jo.optInt("total_p");
        }
        return this;
    }

    @Override
    public String toString () {
        return MoreObjects.toStringHelper(this)
            .add("status", status)
            .add("lack_points", lackPoints)
            .add("available_points", availablePoints)
            .add("total_points", totalPoints)
            .toString();
    }
}
