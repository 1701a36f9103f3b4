/*
 * Parses insight payloads from JSON and marks them @Parcel so they can cross Parcels. The abstract
 * Insight declares fromJSONObject for its subclasses, and the nested Values, TypeCount and
 * TypeCountList each fill themselves from a JSONObject and return this, so construction and
 * parsing chain in one expression.
 */
package com.talrato.moment.sdk.model.biz.insight;

import com.talrato.moment.json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.parceler.Parcel;

public abstract class Insight {
    public Insight() { super(); }

    public abstract Insight fromJSONObject(JSONObject json);

    @Parcel
    public static class Values extends ArrayList<Integer> {
        public Values() { super(); }

        public Values fromJSONObject(JSONObject json) {
            // addAll appends, so a second call on the same Values adds to the earlier entries
            // instead of replacing them.
            addAll(JsonHelper.toIntegerList(json.optJSONArray("count")));
            return this;
        }
    }

    @Parcel
    public static class TypeCount {
        public TypeCount() { super(); }

        public String type;
        public int count;

        public TypeCount fromJSONObject(JSONObject json) {
            // optString gives an empty string and optInt gives 0 when the key is missing, so
            // absent fields still produce a TypeCount.
            type = json.optString("t");
            count = json.optInt("count");
            return this;
        }
    }

    @Parcel
    public static class TypeCountList extends ArrayList<TypeCount> {
        public TypeCountList() { super(); }

        public TypeCountList fromJSONObject(JSONObject json) {
            // Each object in the "FType" array becomes a new TypeCount parsed by its own
            // fromJSONObject, and the results are appended.
            addAll(JsonHelper.mapJsonArray(json.optJSONArray("FType"), (JSONObject obj) -> new TypeCount().fromJSONObject(obj)));
            return this;
        }
    }
}
