/*
 * Describes a single reward record decoded from a JSON object. Its short keys are spread over its
 * own fields, the id and name of a Place, and the id and creation time of a LatestPost. deflate
 * builds a fresh instance and fills it, and RewardDetails$$Parcelable carries it between
 * components.
 */
package com.talrato.moment.sdk.model.reward;

import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.Place;
import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class RewardDetails implements IJSONObjectCodec<RewardDetails> {
    public String id;
    public String type;
    public String campaignId;
    /**
     * place and post start non-null so fromJSONObject can assign their fields directly without
     * allocating.
     */
    public Place place = new Place();
    public LatestPost post = new LatestPost();
    public long points;
    public long rewardedAt;
    public Subscription.Type redeemType;
    public int status;
    public String rewardItem;
    
    public static RewardDetails deflate (JSONObject jo) {
        return new RewardDetails().fromJSONObject(jo);
    }

    @Override
    public RewardDetails fromJSONObject (JSONObject jo) {
        // Expects a non-null jo, since it is read with no null check. Missing numeric keys such as
        // "point" or "rwdAt" become 0 through optLong and optInt.
        id = jo.optString("id");
        type = jo.optString("type");
        campaignId = jo.optString("cmpId");
        
        place.id = jo.optString("plcId");
        place.name = jo.optString("plcName");
        
        post.id = jo.optString("pstId");
        post.createdAt = jo.optLong("pstAt");
        
        points = jo.optLong("point");
        rewardedAt = jo.optLong("rwdAt");
        
        // fromId returns null for an unknown or missing "rdmType", and toString then omits that
        // null because of omitNullValues.
        redeemType = Subscription.Type.fromId(jo.optString("rdmType"));
        status = jo.optInt("status");
        rewardItem = jo.optString("itemId");
        return this;
    }

    @Override
    public String toString () {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("status", status)
            .add("type", type)
            .add("redeem_type", redeemType)
            .add("campaign_id", campaignId)
            .add("place", place)
            .add("post", post)
            .add("points", points)
            .add("rewarded_at", rewardedAt)
            .add("reward_item", rewardItem)
            .omitNullValues().toString();
    }

}
