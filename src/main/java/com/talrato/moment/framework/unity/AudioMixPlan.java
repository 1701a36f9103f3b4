package com.talrato.moment.framework.unity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the recorded sounds go in a made video, as Unity describes it: a JSON array of segments,
 * each a WAV file ("path") whose frames from "start" to "end" (30 a second) are laid at
 * "output_start" for "repeats" frames, beginning at "source_start" and looping back to "start".
 */
public class AudioMixPlan {
	public final List<Segment> segments = new ArrayList<Segment>();

	public static class Segment {
		public String path;
		public int start;
		public int end;
		public int sourceStart;
		public int outputStart;
		public int repeats;
		private byte[] data;

		/**
		 * The segment's PCM, read by prepare(); empty when its file can't be read.
		 */
		public byte[] getData() {
			return data != null ? data : new byte[0];
		}
	}

	/**
	 * Reads the plan; text that is no plan leaves it empty.
	 */
	public void parse(String json) {
		segments.clear();
		if (json == null || json.isEmpty()) return;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Segment s = new Segment();
				s.path = o.getString("path");
				s.start = o.optInt("start");
				s.end = o.getInt("end");
				s.sourceStart = o.optInt("source_start", s.start);
				s.outputStart = o.optInt("output_start");
				s.repeats = o.optInt("repeats", s.end - s.sourceStart);
				segments.add(s);
			}
		} catch (JSONException e) {
			segments.clear();
		}
	}

	/**
	 * Reads each segment's PCM through the codec control.
	 */
	public void prepare() {
		for (Segment s : segments) {
			s.data = TalratoCodecControl.getInstance().readAudioPcm(s.path, s.end, false);
		}
	}
}
