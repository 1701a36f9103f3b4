/*
 * Summarizes a transaction from JSON: its id, its timestamp, the total amount, a paid flag and the
 * individual payments, each built by Payment.deflate.
 */
package com.talrato.moment.sdk.model.biz.payment;

import com.talrato.moment.json.JsonHelper;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class PaymentSummary {
	
	public String transactionId;

	public long createdAt;
	
	public CurrencyAmount amount;
	
	public boolean paid;
	
	/**
	 * Starts as an empty list and is replaced by whatever mapJsonArray returns in fromJSONObject.
	 */
	public List<Payment> payments = Lists.newArrayList();

	public static PaymentSummary deflate(JSONObject body) {
		return new PaymentSummary().fromJSONObject(body);
	}
	
	public PaymentSummary fromJSONObject(JSONObject body) {
		transactionId = body.optString("tnsId");
		// Scaled by 1000, so a "cAt" of 1500 is stored as 1500000. Payment keeps its cAt unscaled.
		createdAt = body.optLong("cAt") * 1000L;
		// Uses the same hundredths conversion as Payment, so an amount of 250 becomes 2.5.
		amount = new CurrencyAmount(body.optString("currency"), body.optInt("amount") / 100.);
		paid = body.optBoolean("paid");
		
		payments = JsonHelper.mapJsonArray(body.optJSONArray("payments"),
										   Payment::deflate); 
		return this;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", transactionId)
				.add("amount", amount)
				.add("created_at", createdAt)
				.add("paid", paid)
				.add("payments", payments)
				.toString();
	}
}
