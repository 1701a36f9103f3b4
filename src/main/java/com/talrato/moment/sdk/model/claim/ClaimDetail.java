/*
 * Copies the claim id, the claim and validation try counts and the status out of a JSON object.
 * The object is kept so toString prints its full text, and the constructor reads it directly, so
 * it must not be null.
 */
package com.talrato.moment.sdk.model.claim;

import org.json.JSONObject;

public class ClaimDetail {
	public int claimTries;
	public int validationTries;
	public String claimId;
	public int status;

	private JSONObject json;
	
	public ClaimDetail(JSONObject json) {
		this.json = json;
		
		claimId = json.optString("clmId");
		claimTries = json.optInt("clmTry");
		validationTries = json.optInt("valTry");
		status = json.optInt("status");
	}
	
	public String toString() {
		return json.toString();
	}
}
