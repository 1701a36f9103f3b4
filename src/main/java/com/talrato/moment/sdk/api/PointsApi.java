/*
 * Sends a billing purchase to the points/vrf_rcp endpoint of service "s0" and completes with a
 * PointsResult read from the reply, turning a JSONException while building parameters into an
 * ApiClient error handler.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.model.PointsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsApi {
    // verify the purchase receipt with the server
    public static ResponseHandler<PointsResult> verifyReceipt(final com.android.billingclient.api.Purchase purchase) {
        try {
            // Packs package name, SKU and purchase token joined by '#'; for example "pkg", "sku1"
            // and "tok" give "pkg#sku1#tok".
            String token = String.format("%s#%s#%s", purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken());
            return MomentApi.request("s0", "points/vrf_rcp")
                    .withParams(RestApiHelper.buildRequestParams().put("tkn", token))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // A fresh PointsResult is filled from the whole reply object.
                            complete(new PointsResult().fromJson(data));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }
}
