/*
 * Weather model that is built from a JSON array (position, sunrise and sunset in epoch seconds,
 * daily forecasts) and that classifies the current moment in a given time zone into one of four
 * time-of-day codes. fromJSONArray sets position, the four HourMinute phase starts and weekly; it
 * also sets code from the first forecast day. getTimeCode reads code, the phase starts and
 * position to choose a result. equals looks only at code and position. The @Parcel annotation lets
 * the Parceler wrappers copy the fields to and from Android Parcels.
 */
package com.talrato.moment.sdk.model.poi;

import com.talrato.moment.base.Logger;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class Weather {
	
	private static final String TAG = Weather.class.getSimpleName();
	/**
	 * Sunrise and sunset are broken into hour and minute in this zone, and getTimeCode later
	 * shifts them by the local whole-hour offset.
	 */
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
	
	public static final String CODE_DEFAULT = "10017";
	public static final String CODE_OUTERSPACE = "10016"; // 太空 
	public static final String CODE_NORTH_POLE = "10013"; // 北極
	public static final String CODE_SOUTH_POLE = "10014"; // 南極
	
	public static final String TIME_SUNRISE = "a"; // 日出 
	public static final String TIME_DAY 	= "b";  // 日間
	public static final String TIME_SUNSET 	= "c";  // 夕潮 
	public static final String TIME_NIGHT 	= "d";  // 夜晚
	
	/**
	 * Lists the four values getTimeCode returns, in the order they occur through a day.
	 */
	public static final String[] TIME_CODES = new String[] { TIME_SUNRISE, TIME_DAY, TIME_SUNSET, TIME_NIGHT };

	/**
	 * A null or empty array leaves every field at its default.
	 */
	public static Weather deflate(JSONArray weatherData) {
		return new Weather().fromJSONArray(weatherData);
	}
	
	////////////////////
	
	public String code = "";
	public List<String> city = Lists.newArrayList();
	public LatLng position;
	public List<DailyWeather> weekly = Lists.newArrayList();
	
	/**
	 * An hour of Integer.MIN_VALUE in sunrise/sunset marks them as unknown; day and night default
	 * to 6:00 and 18:00 for getTimeCode's fallback branch.
	 */
	HourMinute sunrise = new HourMinute(), sunset = new HourMinute();
	HourMinute day = new HourMinute(6, 0), night = new HourMinute(18, 0);

	public Weather() {}
	
	public Weather(String code, LatLng latlng) {
		this.code = code;
		this.position = latlng;
	}

	@Override public boolean equals(Object obj) {
		// super.equals is reference identity, so the same object short-circuits to true.
		if (super.equals(obj)) return true;
		
		if (obj instanceof Weather) {
			Weather other = (Weather)obj;
			// city, weekly and the time fields are ignored, so two objects with equal code and
			// position compare equal.
			return (other.code.equals(this.code) && (other.position == null ? this.position == null : other.position.equals(this.position)));
		}
		return false;
	}
	
	/**
	 * Index 1 and 2 are latitude and longitude as strings, 3 and 4 are sunrise and sunset in epoch
	 * seconds, and 5 holds daily entries; a missing or non-numeric coordinate makes parseDouble
	 * throw NumberFormatException.
	 */
	public Weather fromJSONArray(JSONArray weatherData) {
		if (weatherData != null && weatherData.length() > 0) {
			position = new LatLng(Double.parseDouble(weatherData.optString(1)), Double.parseDouble(weatherData.optString(2)));
			// sunrise/sunset (time of UTC zone)
			Calendar sr = Calendar.getInstance(UTC_TIMEZONE);
			// Seconds become milliseconds; for example 21600 gives 06:00 UTC.
			sr.setTimeInMillis(weatherData.optLong(3) * 1000);
			this.sunrise = new HourMinute(sr.get(Calendar.HOUR_OF_DAY), sr.get(Calendar.MINUTE));
			// The day phase starts two hours after sunrise, and HourMinute wraps it: a 23:10
			// sunrise gives day at 1:10.
			this.day = new HourMinute(sunrise.hour + 2, sunrise.minute);
			
			Calendar ss = Calendar.getInstance(UTC_TIMEZONE);
			ss.setTimeInMillis(weatherData.optLong(4) * 1000);
			this.night = new HourMinute(ss.get(Calendar.HOUR_OF_DAY), ss.get(Calendar.MINUTE));
			// The sunset phase starts two hours before night: night at 1:00 gives sunset at -1,
			// which wraps to 23:00.
			this.sunset = new HourMinute(night.hour - 2, night.minute);
			
			Logger.debug(TAG, "* original { sunrise: " + sunrise + ", day: " + day + ", sunset: " + sunset + ", night: " + night + " }");
			
			JSONArray weeks = weatherData.optJSONArray(5);	// weekly
			if (weeks != null && weeks.length() > 0) {
				// addAll appends rather than replaces, so parsing twice into one instance
				// accumulates days.
				weekly.addAll(JsonHelper.mapJsonArray(weeks, DailyWeather::deflate));
				// The overall code comes from the first day's type, and only when a non-empty daily
				// list is present.
				code = String.valueOf(weekly.get(0).type);
			}
		}
		return this;
	}
	
	public String getTimeCode(TimeZone timeZone) {
		Calendar now = Calendar.getInstance(timeZone);
		
		// The offset is truncated to whole hours, so +5:30 yields 5.
		int utc = (int)TimeUnit.HOURS.convert(timeZone.getOffset(now.getTimeInMillis()), TimeUnit.MILLISECONDS);
		Logger.debug(TAG, "getTimeCode { timeZone: " + timeZone + ", utc: " + utc + ", now: " + now + " }");
		
		switch(code) {
		case CODE_NORTH_POLE: {
			Calendar n1 = Calendar.getInstance(timeZone);
			// Calendar months are zero-based (2 = March, 8 = September). The bounds keep the
			// current year and clock time, so the window runs from March 22 to September 23.
			n1.set(Calendar.MONTH, 2);
			n1.set(Calendar.DAY_OF_MONTH, 22);
			Calendar n2 = Calendar.getInstance(timeZone);
			n2.set(Calendar.MONTH, 8);
			n2.set(Calendar.DAY_OF_MONTH, 23);
			return (now.compareTo(n1) >= 0 && now.compareTo(n2) <= 0) ? TIME_DAY : TIME_NIGHT;
		} 
		case CODE_SOUTH_POLE: {
			Calendar s1 = Calendar.getInstance(timeZone);
			s1.set(Calendar.MONTH, 2);
			s1.set(Calendar.DAY_OF_MONTH, 22);
			Calendar s2 = Calendar.getInstance(timeZone);
			s2.set(Calendar.MONTH, 8);
			s2.set(Calendar.DAY_OF_MONTH, 23);
			// The same window gives the opposite result from the north pole case.
			return (now.compareTo(s1) >= 0 && now.compareTo(s2) <= 0) ? TIME_NIGHT : TIME_DAY;
		} 
		default:
			HourMinute instantT = new HourMinute(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

			Logger.debug(TAG, "* current: " + instantT + ", sunrise: " + sunrise + ", sunset: " + sunset + ", MIN: " + Integer.MIN_VALUE);
			
			// Only when both sunrise and sunset are known are the four local phase starts used;
			// otherwise the result falls back to the fixed day/night bounds.
			if (sunrise.hour != Integer.MIN_VALUE && sunset.hour != Integer.MIN_VALUE) {
				// This compares the derived sunset start with sunrise: sunrise 6 and night 18 give
				// sunset 16 and a diff of 10.
				int diff = sunset.hour - sunrise.hour;
				HourMinute sunriseT = new HourMinute(sunrise.hour + utc, sunrise.minute);
				HourMinute dayT = new HourMinute(day.hour + utc, day.minute);
				HourMinute sunsetT = new HourMinute(sunset.hour + utc, sunset.minute);
				HourMinute nightT = new HourMinute(night.hour + utc, night.minute);
				
				Logger.debug(TAG, "* time { utc: " + utc + ", sunrise: " + sunriseT + ", day: " + dayT + ", sunset: " + sunsetT + ", night: " + nightT + ", diff: " + diff +" }");
				
				// A span under two hours is treated as polar day or night. The result is decided
				// by month (2–7, March–August) and by hemisphere from position.latitude.
				if (Math.abs(diff) < 2) {
					int month = now.get(Calendar.MONTH);
					if (position.latitude >= 0.0) {	// 北半球
						return (month >= 2 && month < 8) ? TIME_DAY : TIME_NIGHT;
					} else {					// 南半球
						return (month >= 2 && month < 8) ? TIME_NIGHT : TIME_DAY;
					}
				}
				
				// Comparisons are by hour, then minute, with no wrap past midnight. For example,
				// with utc 9 a 21:00 UTC sunrise becomes 30, which wraps to 6:00 local. Each phase
				// covers [start, next start), and anything else is night.
				if (instantT.compare(sunriseT) >= 0 && instantT.compare(dayT) < 0) 			return TIME_SUNRISE;	
				else if (instantT.compare(dayT) >= 0 && instantT.compare(sunsetT) < 0)		return TIME_DAY;
				else if (instantT.compare(sunsetT) >= 0 && instantT.compare(nightT) < 0) 	return TIME_SUNSET;
				else																		return TIME_NIGHT;
			} else {
				Logger.debug(TAG, "* time { utc: " + utc + ", day: " + day + ", night: " + night + " }");
				// Here day and night are compared without the utc shift.
				return (instantT.compare(day) >= 0 && instantT.compare(night) < 0) ? TIME_DAY : TIME_NIGHT;
			}
		}
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("city", city).add("position", position)
				.add("sunrise", sunrise).add("sunset", sunset)
				.add("weekly", weekly).add("code", code)
				.toString();
	}
	
	/**
	 * One forecast day: time in milliseconds, a temperature, and a numeric type; the first day's
	 * type becomes Weather.code.
	 */
	@Parcel
	public static class DailyWeather {
		public long time;
		public int temperature;
		public int type; 
		
		public static DailyWeather deflate(JSONArray weekly) {
			// Each entry is [epoch seconds, temperature, type], and the opt getters give 0 for
			// missing items; a null entry yields null.
			if (weekly != null) { 
				DailyWeather w = new DailyWeather();
				
				w.time = weekly.optLong(0) * 1000;
				w.temperature = weekly.optInt(1);
				w.type = weekly.optInt(2);
				
				return w;
			}
			return null;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("time", time).add("temperature", temperature).add("type", type).toString();
		}
	}
	
	@Parcel
	static class HourMinute {
		public final int hour, minute;
		
		public HourMinute() {
			this.hour = Integer.MIN_VALUE;
			this.minute = 0;
		}
		
		/**
		 * The hour is shifted once by 24, so -2 becomes 22 and 25 becomes 1; MIN_VALUE is kept as
		 * the marker, and minute is stored unchanged.
		 */
		public HourMinute(int hour, int minute) { 
			if (hour == Integer.MIN_VALUE) {
				this.hour = hour;			
			} else if (hour < 0) {
				this.hour = hour + 24;
			} else if (hour > 23) {
				this.hour = hour - 24;
			} else {
				this.hour = hour;
			}
			this.minute = minute;
		}
		
		/**
		 * Orders by hour, then minute, returning -1, 0 or 1.
		 */
		public int compare(HourMinute that) {
			if (this.hour > that.hour) return 1;
			else if (this.hour < that.hour) return -1;
			else if (this.minute > that.minute) return 1;
			else if (this.minute < that.minute) return -1;
			else return 0;
		}
		
		@Override public String toString() {
			return "" + hour + ":" + minute;
		}
	}
}
