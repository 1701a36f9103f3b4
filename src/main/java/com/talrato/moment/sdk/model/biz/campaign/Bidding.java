/*
 * Holds campaign bidding amounts read from a JSON object. The whole-number values under keys m, s,
 * a and b are divided by 100, and toString prints the amounts through a Guava helper.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Bidding {
	public double min;
	public double strong;
	public double average;
	public double minBudget;

	public Bidding fromJSONObject(JSONObject joBudgetBidding) {
		if(joBudgetBidding != null) {
			// For example, "m": 1250 gives a min of 12.5, and a missing key gives 0.
			min = joBudgetBidding.optLong("m") / 100d;
			strong = joBudgetBidding.optLong("s") / 100d;
			average = joBudgetBidding.optLong("a") / 100d;
			minBudget = joBudgetBidding.optLong("b") / 100d;
		}
		return this;
	}

	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("min", min)
			.add("strong", strong)
			.add("average", average)
			.add("min_budget", minBudget)
			.toString();
	}
}
