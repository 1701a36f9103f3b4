/*
 * Models a media attachment (an id, a type code and a view angle) that is read from a JSON object
 * and written back as JSON. It also travels between Android components as a Parcel or by Java
 * serialization. The type is kept as a raw string code that matches the Type ids, and the Type
 * helpers classify such codes as VR or interactive. The parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment implements Parcelable, JsonModel, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String id = "";

	/**
	 * Each constant carries the string code stored in Attachment.type. The static helpers take a
	 * raw code string rather than a constant, so a null or unknown code gives false.
	 */
	public static enum Type {
		VIDEO("1"), 
		INTERACTIVE_VIDEO("2"), 
		VR("3"), 
		INTERACTIVE_VR("4"), 
		IMAGE("5"), 
		INTERACTIVE_IMAGE("6")
			;
			
		String id;
		Type(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
		public static boolean isVr(String type) {
			return VR.id.equals(type) || INTERACTIVE_VR.id.equals(type);
		}

		public static boolean isInteractive(String type) {
			return INTERACTIVE_VIDEO.id.equals(type) || INTERACTIVE_VR.id.equals(type) || INTERACTIVE_IMAGE.id.equals(type);
		}
	}
	
	/**
	 * Defaults to the VIDEO code "1" until parseJson or a parcel sets it.
	 */
	public String type = Type.VIDEO.getId();
	
	public String viewAngle;
	
	public Attachment() {}
	
	/**
	 * Object.clone makes a field-by-field copy, and since every field is a String the copy shares
	 * nothing mutable with the original. If cloning fails, null is returned.
	 */
	public Attachment copy() {
		Attachment ret = null;
		try {
			ret = (Attachment) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public Attachment parseJson(JSONObject json) {
		// A null json leaves every field as it was.
		if (json != null) {
			id = json.optString("id");
			// without an explicit type, "is_vr" decides between VR and plain video
			type = json.optString("type", ("1".equals(json.optString("is_vr")) ? Type.VR.getId() : Type.VIDEO.getId()));
			// A missing angle reads as 0, so viewAngle becomes "0.0"; an angle of 90 becomes
			// "90.0".
			viewAngle = String.valueOf(json.optDouble("angle", 0));
		}

		return this;
	}

	public org.json.JSONObject toJson() {
		org.json.JSONObject json = new org.json.JSONObject();

		try {
			json.put("id", id).put("type", type);
			// The angle is written only for the VR and INTERACTIVE_VR codes, so type "3" includes
			// it and "1" leaves it out.
			if (Type.isVr(type)) json.put("angle", viewAngle);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("type", type)
			.add("view_angle", viewAngle)
			.toString();
	}
	

	///////////////////////////////////////////////////////////
	//
	//	Parcelable related functions
	//
	//////////////////////////////////////////////////////////

	private Attachment(Parcel p) {
		super();
		// Reads must follow writeToParcel's order: id, type, viewAngle.
		id = p.readString();
		type = p.readString();
		viewAngle = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(viewAngle);
	}

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}

		@Override
		public Attachment createFromParcel(Parcel p) {
			return new Attachment(p);
		}
	};
}
