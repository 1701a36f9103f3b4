/*
 * Describes a client device as six strings and turns them into a JSON object.
 */
package com.talrato.moment.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Device {
	
    public Device(String id, String platform, String installer, String model, String token, String version) {
        this.id = id;
        this.platform = platform;
        this.installer = installer;
        this.model = model;
        this.token = token;
        this.version = version;
    }
    
	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			// putOpt skips null values, so unset fields are left out rather than written as null,
			// e.g. a null token yields no "token" key.
			jo.putOpt("id", id)
			    .putOpt("platform", platform)
			    .putOpt("installer", installer)
			    .putOpt("model", model)
			    .putOpt("token", token)
			    .putOpt("version", version);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the object built so far is returned.
			e.printStackTrace();
		}
		return jo;
	}

	public JSONArray toJSONArray() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	public String platform;
	public String installer;
	public String model;
	public String token;
	public String version;
	public String id;
}
