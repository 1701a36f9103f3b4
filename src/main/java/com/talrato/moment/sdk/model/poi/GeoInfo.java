/*
 * Models one map location together with its counts, user flags, business details, latest post,
 * owning business account, extra lists and pop-in campaign. Each part lives in its own nested
 * object, initialised to an empty instance. The same data moves through three formats: compact
 * single-letter JSON keys through fromJSONObject and toJSONObject, Java serialization, and Android
 * parcels through the Parceler wrappers that write every public field. JSON carries neither the
 * more lists, queried nor local_is_selected. Equality comes from place alone, and PopIn adds
 * campaign level and icon lookups plus a check against the local publish queue.
 */
package com.talrato.moment.sdk.model.poi;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.biz.campaign.CampaignArea;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class GeoInfo implements Serializable, Cloneable {
	private static final String TAG = "GeoInfo";
	private static final long serialVersionUID = 1L;

	/**
	 * level holds one of these two values; fromJSONObject falls back to LEVEL_NORMAL when "t" is
	 * absent.
	 */
	public static final int LEVEL_NORMAL = 0;
	public static final int LEVEL_ADMIN_AREA = 1;

	/**
	 * Starts false and becomes true only when fromJSONObject receives a non-null object. The
	 * parcel carries it; JSON does not.
	 */
	public boolean queried;
	public int level;

	/** 地點資訊，包括 id, name, position 等 */
	public Place place = new Place();
	/** 統計資訊，包括貼文數、粉絲數等 */
	public Stats stats = new Stats();
	/** 附加屬性 */
	public Attributes attr = new Attributes();
	/** 商家細節，包括電話、網站、工作時間等 */
	public Detail detail = new Detail();
	/** 最新貼文 */
	public LatestPost post = new LatestPost();
	/** 商家資訊 */
	public User biz = new User();
	/** 其它較不常用的 detail，包括最近訪問、熱門標籤、周邊地點等 */
	public MoreDetail more = new MoreDetail();
	/** 商家的 pop-in campaign */
	public PopIn popIn = new PopIn();

	/**
	 * Carried only through parcels and Java serialization. toJSONObject and toString leave it out,
	 * so a JSON round trip resets it to false.
	 */
	public boolean local_is_selected = false;

	public static GeoInfo from(PointOfInterest poi) {
		// Shares the five sub-objects with poi by reference, so a change through either side shows
		// in both. detail, biz and more stay as fresh empty instances, and queried stays false.
		GeoInfo info = new GeoInfo();
		info.place = poi.place;
		info.stats = poi.stats;
		info.attr = poi.attr;
		info.post = poi.post;
		info.popIn = poi.popIn;
		return info;
	}

	/**
	 * Parses into a fresh instance; a null obj yields an empty GeoInfo with queried false.
	 */
	public static GeoInfo deflate(JSONObject obj) { return new GeoInfo().fromJSONObject(obj); }

	@Override
	public GeoInfo clone() {
		// super.clone copies fields shallowly, so the copy shares place, stats and every other
		// nested object with the original. The JSON rebuild below runs only if that call throws,
		// and it would drop more and local_is_selected.
		try { return (GeoInfo) super.clone(); }
		catch (CloneNotSupportedException e) { e.printStackTrace(); }
		return new GeoInfo().fromJSONObject(toJSONObject());
	}

	/** { i: [...], c: {}, r: {}, d: {}, p: [...], b: [...], t: level, m: {} } */
	public GeoInfo fromJSONObject(JSONObject obj) {
		// Parses into the existing nested objects in place rather than replacing them. A missing
		// key passes null to the nested parser, and Stats, Attributes, Detail and PopIn ignore
		// null and keep their prior values. more is never touched here.
		if (obj != null) {
			place.fromJSONArray(obj.optJSONArray("i"));
			stats.fromJSONObject(obj.optJSONObject("c"));
			attr.fromJSONObject(obj.optJSONObject("r"));
			detail.fromJSONObject(obj.optJSONObject("d"));
			post.fromJSONArray(obj.optJSONArray("p"));
			biz.fromJSONArray(obj.optJSONArray("b"));
			level = obj.optInt("t", LEVEL_NORMAL);
			// PopIn's parser converts "start" and "end" from seconds to milliseconds.
			popIn.fromJSONObject_2(obj.optJSONObject("m"));
			queried = true;
		}

		return this;
	}

	public String getId() { return place.id; }
	public String getName() { return place.name; }
	public LatLng getPosition() { return place.position; }
	public boolean hasValidPosition() { return place.hasValidPosition(); }

	public boolean hasValidName() { return !TextUtils.isEmpty(place.name); }

	/**
	 * A null or empty id means there is no campaign.
	 */
	public boolean hasPopIn() { return !TextUtils.isEmpty(popIn.id); }

	public boolean isCampaignStarted() {
		// A willStartAt of 0, which is what a missing "start" parses to, counts as started. For
		// example, id "x" with start 0 gives true, and no id always gives false.
		return hasPopIn() && popIn.willStartAt == 0;
	}

	public boolean hasPost() { return post != null && !TextUtils.isEmpty(post.id); }

	public boolean isClaimed() { return biz != null && !TextUtils.isEmpty(biz.id); }

	/** 判斷商家是否為本人 */
	public boolean isMine() { return UserUtils.isSelf(biz); }

	/** 商家是否被暫停權限 */
	public boolean isClaimBlocked() { return detail != null && detail.isBlocked; }

	@Override
	public boolean equals(Object obj) {
		// equals and hashCode both depend only on place. Two instances with equal places but
		// different stats therefore compare equal and hash alike.
		return super.equals(obj) || obj instanceof GeoInfo && ((GeoInfo) obj).place.equals(this.place);
	}

	@Override
	public int hashCode() {
		return place.hashCode();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("queried", queried)
				.add("level", level)
				.add("poi_info", place)
				.add("stats", stats)
				.add("attr", attr)
				.add("detail", detail)
				.add("post", post)
				.add("biz", biz)
				.add("more", more)
				.add("popin", popIn).toString();
	}

	public JSONObject toJSONObject() {
		try {
			// "m" is written only when popIn has an id, matching hasPopIn; the other seven keys
			// always go out. On JSONException the method returns null, so callers that chain on
			// the result must handle null.
			JSONObject jo = new JSONObject();
			jo.put("i", place.toJSONArray())
			  .put("c", stats.toJSONObject())
			  .put("r", attr.toJSONObject())
			  .put("d", detail.toJSONObject())
			  .put("p", post.toJSONArray())
			  .put("b", biz.toJSONArray())
			  .put("t", level);
			if (!TextUtils.isEmpty(popIn.id)) {
				jo.put("m", popIn.toJSONObject());
			}
			return jo;
		}
		catch (JSONException e) { e.printStackTrace(); }
		return null;
	}

	public JSONArray toJSONArray() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	/** 統計資訊 */
	@Parcel
	public static class Stats implements Serializable {
		/**
		 * Counts for the place, read from the JSON object keys "p", "f" and "u".
		 */
		private static final long serialVersionUID = 1L;

		public int posts;
		public int followers;
		public int users;

		public Stats fromJSONArray(JSONArray ja) {
			if (ja != null) {
				// Only index 1 is read, into followers, while posts and users keep their values.
				// For example, [x, 12] sets followers to 12.
				followers = ja.optInt(1);
			}
			return this;
		}

		public Stats fromJSONObject(JSONObject jo) {
			// A missing count becomes 0 through optInt and overwrites the earlier value.
			if (jo != null) {
				posts = jo.optInt("p");
				followers = jo.optInt("f");
				users = jo.optInt("u");
			}
			return this;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}

		public JSONObject toJSONObject() {
			// Uses the same keys fromJSONObject reads, so the counts survive a JSON round trip.
			try { return new JSONObject().put("p", posts).put("f", followers).put("u", users); }
			catch (JSONException e) { e.printStackTrace(); }
			return null;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("posts", posts)
					.add("followers", followers)
					.add("users", users).toString();
		}

	} // Stats

	/** 商家聯絡資訊 */
	@Parcel
	public static class Detail implements Serializable {
		private static final long serialVersionUID = 1L;

		public String phone;
		public String website;
		public BusinessHours businessHours = new BusinessHours();
		public int utcOffset;
		public boolean closed;
		/**
		 * Marked transient so default serialization skips it; writeObject and readObject carry it
		 * by hand.
		 */
		public transient LatLngBounds bounds;
		public boolean isBlocked;
		public float rating;
		public int reviewCount;

		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.defaultWriteObject();
			// After the default fields, writes a 4 followed by southwest latitude, southwest
			// longitude, northeast latitude and northeast longitude. A null bounds writes just -1.
			if (bounds != null) {
				stream.writeInt(4);
				stream.writeDouble(bounds.southwest.latitude);
				stream.writeDouble(bounds.southwest.longitude);
				stream.writeDouble(bounds.northeast.latitude);
				stream.writeDouble(bounds.northeast.longitude);
			}
			else stream.writeInt(-1);
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			stream.defaultReadObject();
			int size = stream.readInt();
			// Any marker other than -1 is followed by four doubles, read in the writer's order. On
			// -1, bounds stays at its default null.
			if (size != -1) { // size == 4
				LatLng southwest = new LatLng(stream.readDouble(), stream.readDouble());
				LatLng northeast = new LatLng(stream.readDouble(), stream.readDouble());
				bounds = new LatLngBounds(southwest, northeast);
			}
		}

		public Detail fromJSONObject(JSONObject jo) {
			if (jo != null) {
				closed = jo.optBoolean("c");
				// A missing "p" or "w" becomes an empty string under optString, not null.
				phone = jo.optString("p");
				website = jo.optString("w");
				businessHours.from(jo.optString("o"));
				utcOffset = jo.optInt("u");
				JSONArray ja = jo.optJSONArray("v");
				// "v" holds coordinate strings in the order northeast latitude, northeast
				// longitude, southwest latitude, southwest longitude. An entry that is missing or
				// not numeric makes Double.parseDouble throw. An empty or missing array leaves
				// bounds unchanged.
				if (ja != null && ja.length() > 0) {
					LatLng northeast = new LatLng(Double.parseDouble(ja.optString(0)), Double.parseDouble(ja.optString(1)));
					LatLng southwest = new LatLng(Double.parseDouble(ja.optString(2)), Double.parseDouble(ja.optString(3)));
					bounds = new LatLngBounds(southwest, northeast);
				}
				isBlocked = jo.optBoolean("k");
				// A missing "a" sets rating to 0.
				rating = (float) jo.optDouble("a", 0);
				reviewCount = jo.optInt("e");
			}
			return this;
		}

		public JSONObject toJSONObject() {
			List<Object> list = Lists.newArrayList();
			// Flattens every period into three entries (day key, from, to), which are later joined
			// with "#". For example, day 1 with one period a to b gives "1#a#b"; further days
			// follow in the map's iteration order.
			for (Map.Entry<Integer, List<BusinessHours.Period>> entry : businessHours.periods.entrySet())
				for (BusinessHours.Period period : entry.getValue()) { list.add(String.valueOf(entry.getKey())); list.add(period.from); list.add(period.to); }
			try {
				JSONArray ja = new JSONArray();
				// Written as strings, northeast first and then southwest, the same order
				// fromJSONObject reads. A null bounds writes an empty array.
				if (bounds != null) ja.put(String.valueOf(bounds.northeast.latitude)).put(String.valueOf(bounds.northeast.longitude))
						                    .put(String.valueOf(bounds.southwest.latitude)).put(String.valueOf(bounds.southwest.longitude));
				return new JSONObject().put("c", closed)
				                           .put("p", phone)
				                           .put("w", website)
				                           .put("o", Joiner.on("#").join(list))
				                           .put("u", utcOffset)
				                           .put("v", ja)
				                           .put("k", isBlocked)
				                           .put("a", rating)
				                           .put("e", reviewCount);
			}
			catch (JSONException e) { e.printStackTrace(); }
			return null;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.addValue(super.toString())
					.add("closed", closed)
					.add("phone", phone)
					.add("website", website)
					.add("business_hours", businessHours)
					.add("utc_offset", utcOffset)
					.add("bounds", bounds)
					.add("isBlocked", isBlocked)
					.add("rating", rating)
					.add("review_count", reviewCount).toString();
		}
	}

	/** 使用者的附加屬性，例如是否已收藏或是否開啟此地點通知 */
	@Parcel
	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean isCollected;
		public boolean isNotifEnabled;

		public Attributes fromJSONArray(JSONArray ja) {
			if (ja != null) {
				// Index 0 is collected and index 1 is notifications. Only a value of 1 counts as
				// true, so a missing index reads false.
				isCollected = ja.optInt(0) == 1;
				isNotifEnabled = ja.optInt(1) == 1;
			}
			return this;
		}

		public Attributes fromJSONObject(JSONObject jo) {
			if (jo != null) {
				// "c" maps to collected and "a" to notifications, the same keys toJSONObject
				// writes.
				isCollected = jo.optBoolean("c");
				isNotifEnabled = jo.optBoolean("a");
			}
			return this;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}

		public JSONObject toJSONObject() {
			try { return new JSONObject().put("c", isCollected).put("a", isNotifEnabled); }
			catch (JSONException e) { e.printStackTrace(); }
			return null;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("collected", isCollected)
					.add("notif_enabled", isNotifEnabled).toString();
		}
	}

	@Parcel
	public static class MoreDetail implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean queried;
		/**
		 * The lists start empty rather than null, though a parcel read can restore null from a -1
		 * count.
		 */
		public List<UserStory> recentVisits = Lists.newArrayList();
		public List<PopularTag> tags = Lists.newArrayList();
		public List<Feed> nearby = Lists.newArrayList();

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("queried", queried)
					.add("recent_visits", recentVisits)
					.add("tags", tags)
					.add("nearby", nearby).toString();
		}
	}

	@Parcel
	public static class PopIn implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		/**
		 * "v" is only the default. fromJSONObject_2 replaces it through optString, which gives an
		 * empty string when "type" is absent.
		 */
		public String type = "v";
		public int value;
		public boolean attainable;
		public boolean attended;
		/**
		 * available is neither read from nor written to JSON; only parcels and serialization carry
		 * it.
		 */
		public boolean available = false;
		public CampaignArea area = new CampaignArea();
		public long willStartAt;
		public long willEndAt;

		public PopIn fromJSONObject_2(JSONObject jo) {
			if (jo != null) {
				// The area parses from this same object, not from a nested one. "start" and "end"
				// arrive in seconds and are stored as milliseconds, so 1700 becomes 1,700,000.
				id = jo.optString("id");
				type = jo.optString("type");
				value = jo.optInt("value");
				attainable = jo.optBoolean("attainable");
				attended = jo.optBoolean("attended");
				area.fromJSONObject(jo);
				willStartAt = jo.optLong("start") * 1000L;
				willEndAt = jo.optLong("end") * 1000L;
			}
			return this;
		}

		public JSONObject toJSONObject() {
			try {
				// Timestamps go back to seconds by integer division, which drops sub-second parts:
				// 1,700,999 ms becomes 1700. The area is written flat as "y", "x" and "r" beside
				// the other keys, the form fromJSONObject_2 hands to the area parser.
				return new JSONObject().put("id", id)
				                           .put("type", type)
				                           .put("value", value)
				                           .put("attainable", attainable)
				                           .put("attended", attended)
				                           .put("y", area.latitude).put("x", area.longitude).put("r", area.radius)
				                           .put("start", willStartAt / 1000L)
				                           .put("end", willEndAt / 1000L);
			}
			catch (JSONException e) { e.printStackTrace(); }
			return null;
		}

		public JSONArray toJSONArray() {
			throw new UnsupportedOperationException("Method not implemented.");
		}

		public Object fromJSONObject(JSONObject jo) { return fromJSONObject_2(jo); }

		/** 比較 PopIn 是否為同一檔 */
		@Override
		public boolean equals(Object obj) {
			// Two campaigns match when their ids match; TextUtils.equals treats two null ids as
			// equal.
			return super.equals(obj) || obj instanceof PopIn && TextUtils.equals(((PopIn) obj).id, this.id);
		}

		/** 從 value 轉換成 level */
		public static int getLevel(int value) {
			// Maps value to five bands: below 1 gives 0, 1 to 25 gives 1, 26 to 50 gives 2, 51 to
			// 75 gives 3, and above 75 gives 4. For example, 30 gives 2 and 100 gives 4.
			if (value < 1) return 0;       // n/a
			else if (value >= 1 && value <= 25) return 1;
			else if (value > 25 && value <= 50) return 2;
			else if (value > 50 && value <= 75) return 3;
			else return 4;
		}

		public int getLevel() { return getLevel(this.value); }

		public static int getLevelIcon(Context context, String type, int value) {
			// Type "g" picks the gift icon array, and any other type, including null, picks the
			// bonus array. The level is the index into that array, and -1 comes back when the slot
			// has no resource. The array is recycled after the lookup.
			TypedArray icons = context.getResources().obtainTypedArray("g".equals(type) ? R.array.gift_level_icons : R.array.bonus_level_icons);
			int resId = icons.getResourceId(getLevel(value), -1);
			icons.recycle();
			return resId;
		}

		public int getLevelIcon(Context context) { return getLevelIcon(context, type, value); };

		public boolean isAttainable(Context context) {
			// Gathers popIn ids from every queued task plus finished tasks created within the last
			// 86400000 ms (24 hours), dropping empty ids.
			Publisher publisher = Publisher.getInstance(context);
			/* publishing posts of last 24 hours */
			List latests = Stream.fromList(publisher.getFinishedTasks()).filter((Predicate<PublishTask>) task -> task.feed.source.createdAt >= TimeUtils.nowMillis() - 86400000L).collect(Collectors.toList());
			boolean postings = ((List) Stream.concat(Stream.fromIterable(publisher.getAllTasks()), Stream.fromList(latests)).map((Function<PublishTask, String>) task -> task.feed.geo.popIn.id).filter((Predicate<String>) s -> !TextUtils.isEmpty(s)).collect(Collectors.toList())).contains(this.id);
			// True only when the server flag is set and no pending or recent post targets this
			// campaign id.
			return attainable && !postings;
		}

		@Override
		public String toString() {
			// Calls isAttainable with the application context, so printing a PopIn reads the
			// publisher's task lists.
			return MoreObjects.toStringHelper(this).add("id", id).add("type", type).add("value", value)
					.add("attainable", attainable)
					.add("isAttainable", isAttainable(ApplicationLoader.appContext))
					.add("attended", attended)
					.add("available", available)
					.add("area", area)
					.add("start", willStartAt)
					.add("end", willEndAt).toString();
		}
	}

} // GeoInfo
