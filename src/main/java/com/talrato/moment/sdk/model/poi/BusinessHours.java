/*
 * Holds a place's opening periods keyed by day number and parses them from a '#'-delimited string.
 * from fills periods and then sets disabled, and getTodayBusinessHours and toString read the map
 * afterwards.
 */
package com.talrato.moment.sdk.model.poi;

import android.text.TextUtils;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.parceler.Parcel;

@Parcel
public class BusinessHours implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BusinessHours";
	/**
	 * TreeMap keeps the day keys ascending, so toString lists the days in order.
	 */
	public Map<Integer, List<Period>> periods = Maps.newTreeMap();
	public boolean disabled;

	/**
	 * Adds to any existing periods rather than replacing them, and empty or null input only sets
	 * disabled. Example: "1#0900#1800#1#1400#2200" gives 1 -> [0900-1800, 1400-2200].
	 */
	public void from(String hours) {
		if (TextUtils.isEmpty(hours)) {
			disabled = true;
			return;
		}

		// '#'-separated triples of day, opening time and closing time
		for (List<String> ok_od : Lists.partition(Splitter.on("#").splitToList(hours), 3)) {
			// A non-numeric day throws NumberFormatException. A final group with fewer than three
			// parts makes get(1) or get(2) throw.
			int k = Integer.parseInt(ok_od.get(0));
			List<Period> vs = periods.get(k);
			if (vs == null) {
				vs = Lists.newArrayList();
				periods.put(k, vs);
			}
			vs.add(new Period(ok_od.get(1), ok_od.get(2)));
		}

		disabled = isDisabled();
	}

	public List<Period> getTodayBusinessHours(TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz);
		int d = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the lookup uses key 0 for
		// Sunday up to 6 for Saturday. It returns null when that day has no entry.
		return periods.get(d - 1);
	}

	/**
	 * True when every period is 0000-0000, and also when the map is empty.
	 */
	private boolean isDisabled() {
		for (Integer k : periods.keySet()) {
			for (Period p : periods.get(k)) {
				if (!p.from.equals("0000") || !p.to.equals("0000")) return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return Stream.fromIterable(periods.keySet()).map(k -> k + ":" + periods.get(k)).collect(Collectors.toList()).toString();
	}

	@Parcel
	public static class Period implements Serializable {

		private static final long serialVersionUID = 1L;

		public String from;
		public String to;

		public Period(String from, String to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public String toString() {
			return from + "-" + to;
		}
	}

}
