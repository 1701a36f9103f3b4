/*
 * Parses a user count and user entries from a JSON array and prints the count with the user ids
 * for logging; its parcel form is handled by Parceler.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class QuantityUsers {

    public int size;
    public List<User> users = Lists.newArrayList();

    // The first element is the total count, the following elements are user arrays.
    public QuantityUsers fromJSONArray(JSONArray array) {
        size = array.optInt(0);
        // Users are read only when the count is positive, and then every element after index 0 is
        // parsed regardless of the count; for example [5, a, b] gives size 5 with two users.
        // Entries are appended, so calling twice accumulates users.
        if (size > 0) {
            int max = array.length();
            for (int i = 1; i < max; i += 1) {
                users.add(User.deflate(array.optJSONArray(i)));
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("size", size)
            .add("ids", Stream.fromList(users).map(user -> user.id).collect(Collectors.toList()))
            .toString();
    }
}
