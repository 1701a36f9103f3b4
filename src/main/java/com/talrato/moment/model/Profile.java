/*
 * Holds a user's profile as an enum map from ProfileKey to string, and converts it to and from a
 * JSON object keyed by each key's alias.
 */
package com.talrato.moment.model;

import com.talrato.moment.enums.ProfileKey;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends EnumMap<ProfileKey, String> {
	public Profile() { super(ProfileKey.class); }
	
	public final Profile fromJson(JSONObject json) {
		// A null object leaves the map unchanged.
		if (json == null) return this;
		
		// fromJson adds into this map without clearing it; on a JSONException the loop stops,
		// entries already put stay, and the map is returned.
		try {
			for (Iterator<String> kit = json.keys(); kit.hasNext(); ) {
				String k = kit.next();
				String v = json.getString(k);
				put(ProfileKey.fromAlias(k), v);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			for (Map.Entry<ProfileKey, String> kv : entrySet())
				json.put(kv.getKey().getAlias(), kv.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
