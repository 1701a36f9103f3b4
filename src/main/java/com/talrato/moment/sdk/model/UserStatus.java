/*
 * Holds a user's account flags parsed from a JSON status object, together with nested reminder,
 * record-time and out-of-service parts, and is marked for Parceler so the wrapper classes can
 * parcel it. fromJSONObject fills the existing instance in place. equals and hashCode both derive
 * from trackedFields, so the two stay consistent with each other.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

// various user status flags parsed from JSON
@Parcel
public class UserStatus {
	@Parcel
	public static class Reminder {
		public String type;
		public Subscription.Type subType;
		public long timestamp;
		public String itemId;

		public static Reminder deflate(JSONObject json) {
			return new Reminder().fromJSONObject(json);
		}

		/**
		 * A null object leaves every field unchanged; missing keys give an empty string from
		 * optString and 0 from optLong.
		 */
		public Reminder fromJSONObject(JSONObject json) {
			if (json != null) {
				type = json.optString("type");
				subType = Subscription.Type.fromId(json.optString("text"));
				timestamp = json.optLong("at");
				itemId = json.optString("id");
			}
			return this;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
				.add("type", type)
				.add("subType", subType)
				.add("timestamp", timestamp)
				.add("itemId", itemId)
				.toString();
		}
	}

	@Parcel
	public static class OutOfService {
		public String message;
		public long timestamp;

		public OutOfService fromJSONObject(JSONObject json) {
			if (json != null) {
				message = json.optString("m");
				timestamp = json.optLong("at");
			}
			return this;
		}

		/**
		 * A JSONException is only printed, and whatever was put before it is returned.
		 */
		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("m", message).put("at", timestamp);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
				.add("message", message)
				.add("timestamp", timestamp)
				.toString();
		}
	}

	@Parcel
	public static class RecordTime {
		/**
		 * 15 survives only if fromJSONObject never receives a non-null object; an object present
		 * without "s" sets 0.
		 */
		public int second = 15;
		public long createdAt = 0;

		public RecordTime fromJSONObject(JSONObject json) {
			if (json != null) {
				second = json.optInt("s");
				createdAt = json.optLong("cAt");
			}
			return this;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
				.add("second", second)
				.add("createdAt", createdAt)
				.toString();
		}
	}

	public int paymentState = 0;
	public boolean postReported;
	public boolean profileReported;
	public boolean accountBanned;
	public boolean firstActivate;

	public long recordLockUntil;
	public RecordTime recordTime = new RecordTime();
	public List<Reminder> reminders = Lists.newArrayList();
	public OutOfService outOfService = new OutOfService();

	// two statuses are equal when their tracked fields match
	@Override
	public boolean equals(Object other) {
		// This is Object.equals, so the same instance returns true at once.
		if (super.equals(other)) {
			return true;
		} else if(!(other instanceof UserStatus)) {
			return false;
		}
		// Equality compares the same fields that hashCode uses, so any field that hashCode leaves
		// out is ignored here too.
		return ((UserStatus)other).trackedFields().equals(trackedFields());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(trackedFields().toArray());
	}

	/**
	 * Lists the fields in a fixed order; recordTime.second, outOfService.message and each
	 * reminder's timestamp are not included.
	 */
	private List<Object> trackedFields() {
		List<Object> code = Lists.newArrayList(recordLockUntil, paymentState, postReported, profileReported, accountBanned, firstActivate, recordTime.createdAt, outOfService.timestamp);
		// Each reminder adds "type:subType:itemId", so type "x", null subtype and id "7" give
		// "x:null:7"; reminder order affects equality.
		code.addAll(Stream.fromList(reminders).map(r -> String.format("%s:%s:%s", r.type, r.subType, r.itemId)).collect(Collectors.toList()));
		return code;
	}

	public UserStatus fromJSONObject(JSONObject json) {
		if (json != null) {
			recordLockUntil = json.optLong("rbl");
			paymentState = json.optInt("paymentStat");
			// Each flag is true only when its key holds exactly 1, and a missing key reads as 0,
			// so it becomes false.
			postReported = json.optInt("pstAlt") == 1;
			profileReported = json.optInt("pflAlt") == 1;
			accountBanned = json.optInt("delSoon") == 1;
			// Inverted test: firstActivate is true when "fAct" is 0 or absent.
			firstActivate = json.optInt("fAct") == 0;
			// recordTime and outOfService are updated in place, and a missing sub-object leaves
			// their current values.
			recordTime.fromJSONObject(json.optJSONObject("rcdTime"));
			// Appends rather than replaces, so calling fromJSONObject twice on one instance keeps
			// the earlier reminders.
			reminders.addAll(JsonHelper.mapJsonArray(json.optJSONArray("reminder"), Reminder::deflate));
			outOfService.fromJSONObject(json.optJSONObject("stop"));
		}
		return this;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("record_lock_until", recordLockUntil)
				.add("payment_state", paymentState)
				.add("post_reported", postReported)
				.add("profile_reported", profileReported)
				.add("account_banned", accountBanned)
				.add("first_activate", firstActivate)
				.add("record_time", recordTime)
				.add("reminders", reminders)
				.add("out_of_service", outOfService)
				.toString();
	}
}
