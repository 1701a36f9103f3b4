/*
 * Builds a named category of animations from a ProductRow. The name is read from the description
 * JSON under the current language code, or under "en" otherwise; the ids are the entries listed in
 * animation_ids under the key firstId, parsed from strings. A JSONException is logged, and the
 * category keeps whatever name and ids were read before it.
 */
package com.talrato.moment.model.resource;

import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.util.BundleFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationCategory extends ResourceHolder<Animation> {
	
	public List<Integer> animationIds;
	
	private AnimationCategory(int id, String name, List<Integer> animationIds) {
		super(id, name);
		
		this.animationIds = animationIds;
	}
	
	public static AnimationCategory fromRecord(ProductRow row, int firstId) {
		List<Integer> ids = new ArrayList<Integer>();
		String name = "";
		try {
			String desc = row.getString("description");
			String lang = BundleFormatter.getLanguage();
			// This is a plain text search for the quoted code, so it also passes when the code
			// appears as a value rather than a key.
			if (!desc.contains("\"" + lang + "\""))
		        lang = "en";
			
			name = new JSONObject(desc).getString(lang);
			
			JSONArray array = new JSONObject(row.getString("animation_ids")).optJSONArray(String.valueOf(firstId));
			// A missing firstId key leaves the id list empty.
			if (array != null) {
				for (int i=0, cnt=array.length(); i<cnt; i++) {
					ids.add(Integer.parseInt(array.getString(i)));
				}
			}
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return new AnimationCategory(row.getInt("id"), name, ids);
	}
}
