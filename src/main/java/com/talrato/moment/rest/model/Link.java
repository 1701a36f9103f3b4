/*
 * Models a link sent as JSON under the keys "type", "rot", "pos" and "data", with an id that comes
 * from outside the link's own JSON object. parseList walks an object whose keys are ids and builds
 * one Link per entry through parseJson. toJson builds the JSON object back. The Parcel constructor
 * must read fields in the order writeToParcel writes them: type, id, rotation, position, data.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Parcelable, JsonUtils.JsonModel, Cloneable {

  public static enum Type {
    TALRATO("talrato"), URL("url");
    
    Type(String dat) {
      data = dat;
    }

    /**
     * Compares each constant's wire string in turn, so an unknown or empty string yields null, as
     * does the "" that optString gives for a missing "type".
     */
    public static Type fromData(String data) {
      for (Type t : Type.values()) {
        if (t.data.equals(data))
          return t;
      }
      return null;
    }

    String data;
  }

  public String id;
  public Type type;
  public String rotation = "";
  public String position = "";
  public String data = "";

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  public Link(String id_) {
    this.id = id_;
  }

  public Link(String id_, Type t) {
    this.id = id_;
    this.type = t;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) || (o instanceof Link && ((Link)o).id.equals(id));
  }

  protected Link(Parcel in) {
    type = (Type) in.readSerializable();
    id = in.readString();
    rotation = in.readString();
    position = in.readString();
    data = in.readString();
  }

  public Link parseJson(JSONObject json) {
    if (json != null) {
      type = Type.fromData(json.optString("type"));
      rotation = json.optString("rot");
      position = json.optString("pos");
      data = json.optString("data");
    }
    return this;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      // Only URL links keep data as a plain string; any other type, including a null type, parses
      // data as a JSON object. Data that is not valid JSON therefore throws JSONException after
      // "type", "rot" and "pos" are already put, and the result lacks "data".
      json.put("type", type != null ? type.data : null)
          .put("rot", rotation)
          .put("pos", position)
          .put("data", Type.URL.equals(type) ? data : new JSONObject(data));
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeSerializable(type);
    parcel.writeString(id);
    parcel.writeString(rotation);
    parcel.writeString(position);
    parcel.writeString(data);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", id).add("type", type).add("rot", rotation).add("pos", position).add("data", data).toString();
  }
  
  public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
    public Link createFromParcel(Parcel in) {
      return new Link(in);
    }

    public Link[] newArray(int size) {
      return new Link[size];
    }
  };
  
	/**
	 * Each key is a link id and its value the link body. If a value is not a JSON object,
	 * getJSONObject throws and the list holds only the links parsed before it.
	 */
	public static List<Link> parseList(JSONObject array) {
		List<Link> ret = new ArrayList<Link>();
		try {
			Iterator<String> it = array.keys();
			while (it.hasNext()) {
				String id = it.next();
				ret.add(new Link(id).parseJson(array.getJSONObject(id)));
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
