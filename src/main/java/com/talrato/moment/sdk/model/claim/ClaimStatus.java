/*
 * Reads the claim and validation try counts and the status from a JSON object that must not be
 * null. The object is kept so toString returns the full JSON text.
 */
package com.talrato.moment.sdk.model.claim;

import org.json.JSONObject;

public class ClaimStatus {
	public int claimTries;
	public int validationTries;
	public int status;

	private JSONObject json;
	
	public ClaimStatus(JSONObject json) {
		this.json = json;
	
		claimTries = json.optInt("clmTry");
		validationTries = json.optInt("valTry");
		status = json.optInt("status");
	}
	public String toString() {
		return json.toString();
	}
}
