/*
 * Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing, which no registry here serves
 * and which needs the Play Store on a device). A product of the store, as its JSON.
 */
package com.android.billingclient.api;


import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + parsed;
    }
}
