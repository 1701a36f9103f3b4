/*
 * Holds one insight event as five public string fields: user, action, Google type, place and
 * campaign. toString renders them through Guava's MoreObjects, and toJSONObject builds the JSON
 * form with short keys. The no-argument constructor is what InsightRecord$$Parcelable calls before
 * filling the fields from a parcel.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.text.TextUtils;

import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class InsightRecord {
    /**
     * Integer action codes numbered 1 through 18, grouped by the prefix of their names.
     */
    public final static int ACTION_PROFILE_FOLLOWERS = 1;
    public final static int ACTION_PROFILE_VIEWS = 2;
    public final static int ACTION_PROFILE_CALL_TO_ACTION = 3;
    
    public final static int ACTION_PROFILE_POST = 4;

    public final static int ACTION_POI_STORE_VISIT = 5;
    public final static int ACTION_POI_GEOINFO_VIEW = 6;
    public final static int ACTION_POI_GEOINFO_FOLLOWER = 7;
    public final static int ACTION_POI_PROFILE_CLICK_THROUGH = 8;
    public final static int ACTION_POI_TALRATO = 9;
    
    public final static int ACTION_POI_CALL_TO_ACTION = 10;
    public final static int ACTION_POI_POST = 11;
    
    public final static int ACTION_VC_STORE_VISIT = 12;
    public final static int ACTION_VC_GEOINFO_VIEW = 13;
    public final static int ACTION_VC_GEOINFO_FOLLOWER = 14;
    public final static int ACTION_VC_CALL_TO_ACTION = 15;
    
    public final static int ACTION_AC_PROFILE_CLICK_THROUGH = 16;
    public final static int ACTION_AC_REACH = 17;
    public final static int ACTION_AC_IMPRESSION = 18;    
    
    public String campaignId;
    public String placeId;
    public String action;
    public String googleType;
    public String userId;

    @Override
    public String toString() {
        // Guava prints each field as name=value inside the class name's braces and still lists
        // fields that are null.
        return MoreObjects.toStringHelper(this)
            .add("user_id", userId)
            .add("action", action)
            .add("google_type", googleType)
            .add("place_id", placeId)
            .add("campaign_id", campaignId)
            .toString();
    }

    // optional fields are only sent when they are set
    public JSONObject toJSONObject() {
        try {
            // bizUsrId and aType are put unconditionally; the three keys below are added only when
            // their field has text.
            JSONObject obj = new JSONObject()
                .put("bizUsrId", this.userId)
                .put("aType", this.action);

            // TextUtils.isEmpty is true for both null and an empty string, so either one leaves
            // the key out.
            if (!TextUtils.isEmpty(this.googleType)) {
                obj.put("gType", this.googleType);
            }
            if (!TextUtils.isEmpty(this.placeId)) {
                obj.put("plcId", this.placeId);
            }
            if (!TextUtils.isEmpty(this.campaignId)) {
                obj.put("cmpId", this.campaignId);
            }
            return obj;
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and null is returned, so callers must
            // check for null.
            e.printStackTrace();
            return null;
        }
        
    }

    public JSONArray toJSONArray() {
        return null;
    }

    public InsightRecord() {
        super();
    }
}
