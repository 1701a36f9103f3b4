/*
 * Pairs a status code with the Subscription it concerns, decoded from JSON and parceled by
 * SubscribeResult$$Parcelable.
 */
package com.talrato.moment.sdk.model.reward;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class SubscribeResult implements IJSONObjectCodec<SubscribeResult> {
    public int status;
    public Subscription subscription = new Subscription();

    @Override
    public SubscribeResult fromJSONObject (JSONObject jo) {
        if(null != jo) {
            status = jo.optInt("status");
            // optJSONObject yields null when "sub" is absent or not an object;
            // Subscription.fromJSONObject then leaves its defaults in place.
            subscription.fromJSONObject(jo.optJSONObject("sub"));
        }
        return this;
    }

    @Override
    public String toString () {
        return MoreObjects.toStringHelper(this)
            .add("status", status)
            .add("subscription", subscription).toString();
    }
}
