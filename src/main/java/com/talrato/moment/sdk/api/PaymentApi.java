/*
 * Wraps the payment endpoints of service "s10": adding, listing, defaulting and deleting credit
 * cards, listing payments, executing a payment, and checking or clearing a place campaign. Each
 * method builds parameters with RestApiHelper, sends them through MomentApi, and either returns
 * the raw handler or chains one stage that maps the JSON reply. Unlike the other API classes in
 * this package, a JSONException while building parameters is printed and null is returned, so
 * callers have to check for null before chaining further stages.
 */
package com.talrato.moment.sdk.api;

import android.text.TextUtils;

import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    public static ResponseHandler<CreditCard> addCreditCard(String token) {
        try {
            return MomentApi.request("s10", "payment/add_c")
                    .withParams(RestApiHelper.buildRequestParams().put("tk", token))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // The reply's "c" object is turned into a CreditCard by
                            // CreditCard.deflate; optJSONObject gives null when "c" is absent.
                            complete(CreditCard.deflate(data.optJSONObject("c")));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than an error handler; every method in this class does the same
            // on JSONException.
            return null;
        }
    }

    public static ResponseHandler<CreditCard> setDefaultCreditCard(final String cardId) {
        try {
            // The card is named by "crdId" in the params, the same key deleteCreditCard uses.
            return MomentApi.request("s10", "payment/s_def")
                    .withParams(RestApiHelper.buildRequestParams().put("crdId", cardId))
                    .execute()
                    .then(new SuccessHandler("Failed deleting credit card: " + cardId));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static ResponseHandler<String> deleteCreditCard(final String cardId) {
        try {
            return MomentApi.request("s10", "payment/del_c")
                    .withParams(RestApiHelper.buildRequestParams().put("crdId", cardId))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // Completes with the card id echoed back in "crdId"; optString turns a
                            // missing key into an empty string.
                            complete(data.optString("crdId"));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ResponseHandler<List<CreditCard>> getCreditCards(int max) {
        try {
            return MomentApi.request("s10", "payment/g_cl")
                    .withParams(RestApiHelper.buildRequestParams())
                    .addQueryParam("size", String.valueOf(max))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // "c" is read with optJSONArray, so a missing key hands null to
                            // mapJsonArray.
                            complete(JsonHelper.mapJsonArray(data.optJSONArray("c"), CreditCard::deflate));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static ResponseHandler<JSONObject> getPaymentList(Page<Integer> page, String userId) {
        try {
            JSONObject params = RestApiHelper.buildRequestParams();
            // "k" is added only for a non-empty userId; TextUtils.isEmpty treats both null and ""
            // as empty, so either leaves the key out.
            if (!TextUtils.isEmpty(userId)) {
                params.put("k", userId);
            }
            // No mapping stage is chained, so the caller gets the raw JSONObject handler from
            // execute.
            return MomentApi.request("s10", "payment/g_pl")
                    .withParams(params)
                    .withPage(page)
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ResponseHandler<Boolean> executePayment() {
        try {
            return MomentApi.request("s10", "payment/exec_p")
                    .withParams(RestApiHelper.buildRequestParams())
                    .execute()
                    .then(new SuccessHandler("Failed executing payment"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ResponseHandler<JSONObject> checkPlaceCampaignCompleted(String placeId) {
        try {
            return MomentApi.request("s10", "payment/chk_plc_cmp")
                    .withParams(RestApiHelper.buildRequestParams().put("plcId", placeId))
                    .execute()
                    .then(new ResponseHandler<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // Passes the reply through unchanged, leaving the caller to read the
                            // campaign fields itself.
                            complete(data);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ResponseHandler<Boolean> clearPlaceCampaign(String placeId) {
        try {
            return MomentApi.request("s10", "payment/clear_plc_cmp")
                    .withParams(RestApiHelper.buildRequestParams().put("plcId", placeId))
                    .execute()
                    .then(new SuccessHandler("Failed executing clearPlaceCampaign"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
