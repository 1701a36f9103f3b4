package com.talrato.moment.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips Unity reports (GetVideoClips): each clip's id and the image file of its first frame,
 * in recording order.
 */
public class ClipList {
	public static final class Entry {
		public final String id;
		public final String thumbnailPath;

		Entry(String id, String thumbnailPath) {
			this.id = id;
			this.thumbnailPath = thumbnailPath;
		}
	}

	public final List<Entry> clips = new ArrayList<>();

	// {"clips": [{"id": ..., "thumbnail": ...}, ...]}; what can't be read gives no clips.
	public static ClipList parse(String json) {
		ClipList list = new ClipList();
		if (json == null) return list;
		try {
			JSONArray clips = new JSONObject(json).optJSONArray("clips");
			for (int i = 0; clips != null && i < clips.length(); i++) {
				JSONObject clip = clips.getJSONObject(i);
				list.clips.add(new Entry(clip.getString("id"), clip.optString("thumbnail")));
			}
		} catch (JSONException e) {
			list.clips.clear();
		}
		return list;
	}
}
