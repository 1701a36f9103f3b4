/*
 * Turns the JSON array under "count" into a list of Integers in array order; optInt stores 0 for
 * any entry that is not a number.
 */
package com.talrato.moment.sdk.model.counts;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountList {

    public List<Integer> values = Lists.newArrayList();

    public CountList(JSONObject json) {
        JSONArray counts = json.optJSONArray("count");
        for (int i = 0; i < counts.length(); i++)
            values.add(counts.optInt(i));
    }
}
