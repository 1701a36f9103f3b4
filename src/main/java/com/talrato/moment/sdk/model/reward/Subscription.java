/*
 * Models one redeemable feature subscription: its Type, status code, point and card requirements,
 * and start and expiry times. It is filled from JSON and parceled by Subscription$$Parcelable.
 * Equality and hashing look only at type, so hash-based collections treat two subscriptions of the
 * same kind as one. Type ties each wire id to the picture, title and description resources used
 * for that feature.
 */
package com.talrato.moment.sdk.model.reward;

import com.talrato.moment.R;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Subscription implements IJSONObjectCodec<Subscription> {
    public Type type;
    /**
     * Defaults to 0, which isSubscribed reports as not subscribed.
     */
    public int status = 0;
    public int requiredPoints;
    public int requiredCard;
    public long subscribedAt;
    public long expiringOn;

    public static Subscription deflate (JSONObject jo) {
        return new Subscription().fromJSONObject(jo);
    }
    
    @Override
    public boolean equals (Object o) {
        // Identity or the same type decides equality; status and times are ignored. A COVER with
        // status 0 therefore equals a COVER with status 1. Two null-typed subscriptions are also
        // equal, because Objects.equal treats two nulls as equal.
        return super.equals(o) || (o instanceof Subscription && Objects.equal(((Subscription) o).type, type));            
    }
    
    @Override
    public int hashCode () {
        // Hashes type alone to stay consistent with equals, so all null-typed instances share one
        // hash.
        return Objects.hashCode(type);
    }

    @Override
    public Subscription fromJSONObject (JSONObject jo) {
        // A null jo keeps the current values. The JSON keys map as "cost" to requiredPoints,
        // "cardClass" to requiredCard, "cAt" to subscribedAt and "expAt" to expiringOn.
        if(null != jo) {
            type = Type.fromId(jo.optString("type"));
            status = jo.optInt("status");
            requiredPoints = jo.optInt("cost");
            requiredCard = jo.optInt("cardClass");
            subscribedAt = jo.optLong("cAt");
            expiringOn = jo.optLong("expAt");
        }
        return this;
    }

    @Override
    public String toString () {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("status", status)
            .add("points", requiredPoints)
            .add("card", requiredCard)
            .add("expiry", expiringOn).toString();
    }
    
    /**
     * Whether the status is 1, i.e. subscribed.
     */
    public boolean isSubscribed() {
        return 1 == status;
    }
    
    public enum Type {
        AVATAR_FIT("avatarFit", R.drawable.redeem_feature_pic_avatar, R.string.redeem_title_avatar, R.string.redeem_desc_avatar),
        COVER("cover", R.drawable.redeem_feature_pic_cover, R.string.redeem_title_cover, R.string.redeem_desc_cover),
        ALBUM("album", R.drawable.redeem_feature_pic_album, R.string.profile_showrooms, R.string.redeem_desc_album),
        CONTACT("contact", R.drawable.redeem_feature_pic_contact, R.string.redeem_title_contact, R.string.redeem_desc_contact),
        PROMOTE("promote", R.drawable.redeem_feature_pic_promote, R.string.redeem_title_promote, R.string.redeem_desc_promote);

        public final String id;
        public final int picResId;
        public final int titleResId;
        public final int descResId;
        Type (String id, int picId, int titleId, int descId) {
            this.id = id;
            picResId = picId;
            titleResId = titleId;
            descResId = descId;
        }

        /**
         * Scans the constants in order, comparing the wire id exactly, case included. No match,
         * including a null value, returns null rather than throwing.
         */
        public static Type fromId (String value) {
            for (Type op : values()) {
                if (op.id.equals(value)) { return op; }
            }
            return null;
        }
    }
}
