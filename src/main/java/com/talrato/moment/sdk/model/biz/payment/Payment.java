/*
 * Holds a payment record built from a JSON response with abbreviated keys, made up of a campaign,
 * a card and an amount. Payment$$Parcelable copies its public fields for parceling.
 */
package com.talrato.moment.sdk.model.biz.payment;

import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Payment {
	
	public String transactionId;
	
	public String settlementId;

	public long createdAt;
	
	public CurrencyAmount amount;
	
	public Campaign campaign;
	
	public CreditCard card;
	
	public int status;
	
	public static Payment deflate(JSONObject body) {
		return new Payment().fromJSONObject(body);
	}
	
	public Payment fromJSONObject(JSONObject body) {
		transactionId = body.optString("tnsId");
		settlementId = body.optString("setId");
		// The nested objects are built by their own deflate methods from the sub-objects under
		// cmpInf and crdInf.
		campaign = Campaign.deflate(body.optJSONObject("cmpInf"));
		card = CreditCard.deflate(body.optJSONObject("crdInf"));
		// The amount arrives as an integer in hundredths and is divided by 100.0, so 1999 becomes
		// 19.99. A missing key gives 0.0.
		amount = new CurrencyAmount(body.optString("currency"), body.optInt("amount") / 100.);
		// Stored as received, with no scaling, unlike PaymentSummary.createdAt.
		createdAt = body.optLong("cAt");
		status = body.optInt("s");
		return this;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("transaction_id", transactionId)
				.add("settlement_id", settlementId)
				.add("campaign", campaign)
				.add("card", card)
				.add("amount", amount)
				.add("created_at", createdAt)
				.add("status", status)
				.toString();
	}
}
