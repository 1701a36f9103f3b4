/*
 * Holds a campaign's type, id, name and status plus nested schedule, budget, spend, place and area
 * objects. It converts them to and from JSON, to a Parcel via Parceler, and through Java
 * serialization. fromJSON fills the existing nested objects in place from flat and nested keys,
 * and toJSONObject writes a subset back under the same keys. Budget and spend amounts arrive as
 * integer hundredths and are held as doubles divided by 100.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.text.TextUtils;

import com.talrato.moment.base.BytesOutputStream;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Campaign implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String id;
	public String name;
	/**
	 * Stays -1 only until fromJSON replaces it with optInt, which gives 0 when "status" is absent.
	 */
	public int status = -1;
	/**
	 * Nested objects are created up front so fromJSON can fill them in place and never meets null.
	 */
	public Schedule schedule = new Schedule();
	public Budget budget  = new Budget();
	public Spend spend = new Spend();
	public Place place = new Place();
	public CampaignArea area = new CampaignArea();

	public Object fromJSONObject(JSONObject jo) {
		return fromJSON(jo);
	}

	public static Campaign deflate(JSONObject jo) {
		return new Campaign().fromJSON(jo);
	}

	// deep copy through Java serialization
	@Override
	public Campaign clone() {
		// Every object reachable from the fields, Place included, must be Serializable. Otherwise
		// writeObject throws an IOException and clone returns null instead of a copy.
		try {
			BytesOutputStream baos = new BytesOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			// Reads back the bytes just written, so the result shares no mutable objects with this
			// campaign.
			InputStream bais = baos.toInputStream();
			ObjectInputStream ois = new ObjectInputStream(bais);
			return (Campaign) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String toString() {
		// spend is left out of this text.
		return MoreObjects.toStringHelper(this).add("type", type).add("id", id).add("name", name).add("status", status).add("schedule", schedule).add("budget", budget).add("place", place).add("area", area).toString();
	}

	public Campaign fromJSON(JSONObject jo) {
		// optString gives "" for a missing key, so absent strings become empty rather than null.
		id = jo.optString("id");
		status = jo.optInt("status");
		type = jo.optString("type");
		name = jo.optString("name");
		// Each nested object is updated only when its key is present and otherwise keeps what it
		// held. Calling fromJSON on a reused Campaign can therefore mix old and new data.
		if (jo.optJSONObject("sche") != null) schedule.fromJSON(jo.optJSONObject("sche"));
		if (jo.optJSONObject("bud") != null) budget.fromJSON(jo.optJSONObject("bud"));
		if (jo.optJSONObject("spn") != null) spend.fromJSON(jo.optJSONObject("spn"));
		// The area reads "y", "x" and "r" from this same top-level object, not from a nested one.
		area.fromJSONObject(jo);
		place.id = jo.optString("plcId");
		place.name = jo.optString("plcName");
		try {
			// gly is the latitude and glx the longitude: gly "37.5" and glx "127.0" give
			// LatLng(37.5, 127.0).
			place.position = new LatLng(Double.parseDouble(jo.optString("gly")), Double.parseDouble(jo.optString("glx")));
		}
		catch(Exception e) {
			// position stays unset when the coordinates are missing or malformed
		}
		return this;
	}

	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			// Area coordinates are written as strings under "y" and "x", the same keys
			// CampaignArea reads. Spend, the place name and the place position are not written.
			jo.put("id", id)
			.put("status", status)
			.put("type", type)
			.put("name", name)
			.put("sche", schedule.toJSONObject())
			.put("bud", budget.toJSONObject())
			.put("y", String.valueOf(area.latitude))
			.put("x", String.valueOf(area.longitude))
			.put("r", area.radius)
			.put("plcId", place.id);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public JSONArray toJSONArray() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	public TimeZone getTimeZone() {
		// An unrecognised ID yields GMT, and a null timeZone throws.
		return TimeZone.getTimeZone(schedule.timeZone);
	}

	@Parcel
	public static class Budget implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Holds "d" only until fromJSON, which overwrites it with "" when "budType" is missing.
		 */
		public String type = "d";
		public double total;
		public String currency;
		public double bid;

		public Object fromJSONObject(JSONObject jo) {
			return fromJSON(jo);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("type", type).add("currency", currency).add("bid", bid).add("total", total).toString();
		}

		public Budget fromJSON(JSONObject jo) {
			type = jo.optString("budType");
			currency = jo.optString("currency");
			// Amounts arrive in hundredths: a bid of 1250 becomes 12.5, and a missing key becomes
			// 0.0.
			bid = jo.optLong("bid")/100.0;
			total = jo.optLong("budget")/100.0;
			return this;
		}

		public JSONObject toJSONObject() {
			try {
				// Math.round turns the amounts back into whole hundredths: 12.5 goes back as 1250,
				// and 0.125 as 13 because 12.5 rounds up.
				return new JSONObject()
				.put("currency", currency)
				.put("bid", Math.round(bid * 100))
				.put("budType", type)
				.put("budget", Math.round(total * 100));
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}
	}

	@Parcel
	public static class Spend implements Serializable {

		private static final long serialVersionUID = 1L;

		public double average;
		public double total; 

		public Object fromJSONObject(JSONObject jo) {
			return fromJSON(jo);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("average", average).add("total", total).toString();
		}

		public Spend fromJSON(JSONObject jo) {
			// Same hundredths scaling as Budget: an "avg" of 350 becomes 3.5.
			average = jo.optLong("avg")/100.0;
			total = jo.optLong("total")/100.0;
			return this;
		}

		public JSONObject toJSONObject() {
			try {
				return new JSONObject()
					.put("avg", average)
					.put("total", total);
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}
	}

	@Parcel
	public static class Schedule implements Serializable {

		private static final long serialVersionUID = 1L;

		public long startDate;
		public long endDate;
		public List<String> days = Lists.newArrayList();
		public ScheduleTime time = new ScheduleTime();
		public String timeZone;	//tz

		public Object fromJSONObject(JSONObject jo) {
			return fromJSON(jo);
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("timezone", timeZone).add("start", startDate).add("end", endDate).add("days", days).add("time", time).toString();
		}
	
		public long getActStartTimeStamp() {
			DateUtils.applyTimeZone(TimeZone.getTimeZone(timeZone));
			Logger.logDebug("[getActStartTimeStamp] startDate: " + new Date(startDate));
			return startDate;
		}
		
		public long getActEndTimeStamp() {
			// moving to end of day
			DateUtils.applyTimeZone(TimeZone.getTimeZone(timeZone));
			// 82,800,000 + 3,540,000 + 59,000 = 86,399,000 ms, one second short of a full day,
			// which is added to endDate.
			long time = 23*3600000 + 59*60000 + 59000; // 23:59:59
			long endStamp = endDate + time;
			Logger.logDebug("[getActEndTimeStamp] endDate: " + new Date(endStamp));
			return endStamp;
		}

		public Schedule fromJSON(JSONObject jo) {
			timeZone = jo.optString("tz");
			startDate = DateUtils.parseDate(jo.optString("startDate"));
			endDate = DateUtils.parseDate(jo.optString("endDate"));
			// Replaces the old days; "a#b" gives ["a","b"], and "" gives none.
			days.clear();
			days.addAll(Arrays.asList(TextUtils.split(jo.optString("actDay"), "#")));
			time.fromString(jo.optString("actTime"));
			return this;
		}

		public JSONObject toJSONObject() {
			try {
				// The join undoes the split in fromJSON, so ["a","b"] becomes "a#b".
				return new JSONObject()
				.put("startDate", DateUtils.formatter.format(startDate))
				.put("endDate", DateUtils.formatter.format(endDate))
				.put("actDay", TextUtils.join("#", days)) // join as string
				.put("actTime", time.toString())
				.put("tz", timeZone);
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}
	}
}
