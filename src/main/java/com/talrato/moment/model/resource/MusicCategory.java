/*
 * A music category built from a ProductRow: its name is taken from the description JSON in the
 * current language, falling back to "en", and its track ids from the music_ids JSON array. It
 * extends the raw ResourceHolder type, so add takes any Object; both add paths set the category's
 * name on the track before storing it.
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

@SuppressWarnings("unchecked")
public class MusicCategory extends ResourceHolder {
	
	public int id;
	public String name;
	public List<Integer> musicIds;
	
	private MusicCategory(int id, String name, List<Integer> musicIds) {
		this.id = id;
		this.name = name;
		this.musicIds = musicIds;
	}
	
	public static MusicCategory fromRecord(ProductRow row) {
		List<Integer> ids = new ArrayList<Integer>();
		String name = "";
		try {
			String desc = row.getString("description");
			String lang = BundleFormatter.getLanguage();
			if (!desc.contains("\"" + lang + "\""))
		        lang = "en";
			
			name = new JSONObject(desc).getString(lang);
			// A JSONException here keeps the name already read and any ids added so far.
			JSONArray array = new JSONArray(row.getString("music_ids"));
			for (int i=0, cnt=array.length(); i<cnt; i++)
				ids.add(array.getInt(i));
				
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return new MusicCategory(row.getInt("id"), name, ids);
	}
	
	@Override
	public boolean add(Object item) {
		// An argument that is not a MusicItem throws ClassCastException.
		MusicItem it = (MusicItem) item;
		return addTrack(it);
	}
	
	public final boolean addTrack(MusicItem track) {
		// Set before adding, so a track added to several categories keeps the last category's
		// name.
		track.categoryName = this.name;
		
		return super.add(track);
	}
}
