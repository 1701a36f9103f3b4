/*
 * Holds a user's reward points, registration time and card, and derives the current level band
 * from the card's points per level. It converts to and from JSON with the keys card, avalPoint,
 * totalPoint and cAt.
 */
package com.talrato.moment.sdk.model.reward;

import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class UserRewards {
	/** 裝備. */
	public TalratoCard card = new TalratoCard();

	/** 紅利點數. */
	public long availablePoints;

	/** 已累積點數. */
	public long totalPoints;

	/** 註冊日期. */
	public long registeredAt;

	/** 取得等級. (最高 5) */
	public int getLevel() {
		int levelPoints = card.getPointsPerLevel(); // 升級點數 (兩級之間的差距)
		// Example: with base 100 and 50 points per level, a total of 275 gives (275-100)/50 = 3,
		// so level 4. A total of 1000 gives 18, which is capped to 5. Zero or negative points per
		// level gives level 1.
		int level = levelPoints > 0 ? (int) ((totalPoints - card.base) / levelPoints) : 0;
		return Math.min(level + 1, 5); // 取得等級
	}

	/** 取得本等級的上限. */
	public int getLevelTop() {
		int levelPoints = card.getPointsPerLevel(); // 升級點數 (兩級之間的差距)
		int top = getLevelBase() + levelPoints;
		return top;
	}

	/** 取得本等級的基準值. */
	public int getLevelBase() {
		int levelPoints = card.getPointsPerLevel(); // 升級點數 (兩級之間的差距)
		// Same index as getLevel but not capped, so past level 5 the base keeps rising. With the
		// numbers above the base is 100 + 3*50 = 250, and getLevelTop adds 50 for 300.
		int level = levelPoints > 0 ? (int) ((totalPoints - card.base) / levelPoints) : 0;
		int base = (int) (card.base + level * levelPoints);
		return base;
	}

	/**
	 * Null json leaves every field unchanged. A missing card leaves the card as it was. Missing
	 * numeric keys read as 0. Keys must match toJSONObject.
	 */
	public UserRewards fromJSONObject(JSONObject json) {
		if (json != null) {
			// A card value that is not a JSON object is ignored as well.
			if (json.optJSONObject("card") != null) {
				card.fromJSONObject(json.optJSONObject("card"));
			}
			availablePoints = json.optLong("avalPoint");
			totalPoints = json.optLong("totalPoint");
			registeredAt = json.optLong("cAt");
		}
		return this;
	}

	public JSONArray toJSONArray() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	public static UserRewards deflate(JSONObject json) {
		return new UserRewards().fromJSONObject(json);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("card", card)
			.add("available", availablePoints)
			.add("total", totalPoints)
			.add("level", getLevel())
			.add("registered_at", registeredAt)
			.toString();
	}

	public JSONObject toJSONObject() {
		try {
			return new JSONObject()
					.put("card", card.toJSONObject())
					.put("avalPoint", availablePoints)
					.put("totalPoint", totalPoints)
					.put("cAt", registeredAt);
		} catch (JSONException e) {
			// On a JSON error the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}
}
