/*
 * Holds a card's class together with a base and a top value, read from and written to a JSON
 * object with the keys "class", "base" and "top". getPointsPerLevel divides the base-to-top span
 * by five.
 */
package com.talrato.moment.sdk.model.reward;

import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class TalratoCard implements IJSONObjectCodec<TalratoCard> {
    public static final int INVALID_CARD_CLASS = -1;
    public long base;
    public long top;
    /**
     * -1 marks a card never filled in. fromJSONObject overwrites it with 0 when "class" is
     * missing, because optInt defaults to 0.
     */
    public int clasz = INVALID_CARD_CLASS; // card class

    public static TalratoCard deflate (JSONObject jo) {
        return new TalratoCard().fromJSONObject(jo);
    }

    @Override
    public String toString () {
        return MoreObjects.toStringHelper(this)
            .add("class", clasz)
            .add("base", base)
            .add("top", top).toString();
    }

    @Override
    public TalratoCard fromJSONObject (JSONObject jo) {
        // Expects a non-null jo, since it is read with no null check.
        clasz = jo.optInt("class");
        base = jo.optLong("base");
        top = jo.optLong("top");
        return this;
    }

    public JSONObject toJSONObject () {
        try {
            return new JSONObject().put("class", clasz).put("base", base).put("top", top);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray toJSONArray () {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public int getPointsPerLevel () {
        // Integer division truncates: base 100 and top 1100 give 200, while base 0 and top 12 give
        // 2. The long quotient is then narrowed to int.
        return (int) ((top - base) / 5);
    }
}
