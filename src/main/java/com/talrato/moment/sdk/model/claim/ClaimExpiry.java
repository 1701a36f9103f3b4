/*
 * Reads an expired flag, the claim and validation try counts and the status from a JSON object
 * that must not be null. The object is kept so toString returns its full text.
 */
package com.talrato.moment.sdk.model.claim;

import org.json.JSONObject;

public class ClaimExpiry {
	public int claimTries;
	public int validationTries;
	public boolean expired;
	public int status;

	private JSONObject json;
	
	public ClaimExpiry(JSONObject json) {
		this.json = json;
		expired = json.optBoolean("expired");
		claimTries = json.optInt("clmTry");
		validationTries = json.optInt("valTry");
		status = json.optInt("status");
	}
	public String toString() {
		return json.toString();
	}
}
