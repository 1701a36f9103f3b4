/*
 * Holds a face made of a list of integer emotion values, with an id, a name and a shared flag. It
 * converts the face both to and from JSON and to and from an Android Parcel. The JSON form uses
 * the keys id, face, name and share, with share stored as 1 or 0. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFace implements Parcelable {

	private String id;
	private String name;
	private List<Integer> emotions;
	private boolean shared;
	
	public CustomFace(String id, List<Integer> emotions, String name, boolean shared) {
		super();
		this.id = id;
		this.name = name;
		this.emotions = emotions;
		this.shared = shared;
	}
	
	protected CustomFace(Parcel in) {
		id = in.readString();
		// readList appends into an existing list, so a fresh list is created before reading.
		emotions = new ArrayList<Integer>();
		in.readList(emotions, Integer.class.getClassLoader());
		name = in.readString();
		shared = in.readByte() != 0;
	}
	
    /**
     * Missing keys fall back to defaults: no face array gives an empty list, no id gives an empty
     * string, and no name gives Noname. Only a share value of exactly 1 marks the face shared, so
     * {"face":[3,1],"share":2} yields emotions [3,1] with shared false. A face element that is not
     * an int makes getInt throw JSONException.
     */
    public static CustomFace fromJson(JSONObject json) throws JSONException {
		JSONArray jface = json.optJSONArray("face");
		List<Integer> emotions = new ArrayList<Integer>();
		
		if (jface != null) {
			for (int i = 0; i < jface.length(); ++i) {
				emotions.add(jface.getInt(i));
			}
		}
		
		int share = json.optInt("share", 0);

		return new CustomFace(json.optString("id", ""), emotions, json.optString("name", "Noname"), share == 1);
	}

    public JSONObject toJson() { 	
    	JSONObject json = new JSONObject();
		try {
			json .put("id", id)
				 .put("face", new JSONArray(emotions))
				 .put("name", name)
				 .put("share", shared ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json;
    }
    
	public String getId() {
		return id;
	}

	public List<Integer> getEmotions() {
		return emotions;
	}
	
	public void setEmotions(List<Integer> newEmotions) {
		emotions = newEmotions;
	}
	
    public static final Parcelable.Creator<CustomFace> CREATOR = new Creator<CustomFace>() {   
        @Override
        public CustomFace createFromParcel(Parcel p) {
            return new CustomFace(p);
        }  
        
        @Override
        public CustomFace[] newArray(int size) {  
            return new CustomFace[size];  
        }  
    };
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(id);
		dest.writeList(emotions);
		dest.writeString(name);
		dest.writeByte((byte) (shared ? 1 : 0));
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("name", name)
			.add("emotions", emotions)
			.add("shared", shared)
			.toString();
	}
}
