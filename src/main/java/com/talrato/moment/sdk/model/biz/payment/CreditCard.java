/*
 * Holds a payment card that is filled from a compact JSON object, mapped to a brand icon and
 * compared by its id. CreditCard$$Parcelable copies its public fields in and out.
 */
package com.talrato.moment.sdk.model.biz.payment;

import com.talrato.moment.R;
import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class CreditCard {

	/**
	 * Keys are brand strings as stored from the "b" JSON field, matched exactly and
	 * case-sensitively. "Unknown" maps to 0, the same value returned for brands that are absent.
	 */
	private static final Map<String, Integer> BRAND_RESOURCE_MAP = new HashMap<String, Integer>() {
		{
			put("American Express", R.drawable.americanexpress_icon_s);
			put("Diners Club", R.drawable.dinersclub_icon_s);
			put("Discover", R.drawable.discovercard_icon_s);
			put("JCB", R.drawable.jcb_icon_s);
			put("MasterCard", R.drawable.mastercard_icon_s);
			put("Visa", R.drawable.visacard_icon_s);
			put("UnionPay", R.drawable.unionpay_icon_s);
			put("Unknown", 0);
		}
	};

	public String id;
	
	public String brand;
	
	public long yearOfExpiration;
	
	public long monthOfExpiration;
	
	public String last4Digits;
	
	public boolean isValid;

	public boolean isPrimary;
	
	public static CreditCard deflate(JSONObject body) {
		return new CreditCard().fromJSONObject(body);
	}
	
	public int getBrandIcon() {
		Integer icon = BRAND_RESOURCE_MAP.get(brand);
		// A brand missing from the map, including a null brand, yields 0 instead of failing on
		// unboxing.
		return icon == null ? 0 : icon;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two cards are equal when they are the same object or share an id, which keeps equals
		// consistent with the id-based hashCode below.
		return super.equals(obj) || (obj instanceof CreditCard && ((CreditCard)obj).id.equals(id)); 
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	public CreditCard fromJSONObject(JSONObject body) {
		// optString, optLong and optBoolean fall back to an empty string, 0 and false for missing
		// keys. isPrimary is not read here and keeps its current value.
		id = body.optString("id");
		brand = body.optString("b");
		yearOfExpiration = body.optLong("y");
		monthOfExpiration = body.optLong("m");
		last4Digits = body.optString("l");
		isValid = body.optBoolean("s");
		return this;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("brand", brand)
				.add("year_of_expiration", yearOfExpiration)
				.add("month_of_expiration", monthOfExpiration)
				.add("last_4digits", last4Digits)
				.add("is_valid", isValid)
				.add("is_primary", isPrimary)
				.toString();
	}
}
