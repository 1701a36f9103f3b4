/*
 * Records one insight event for a business user, unless the id is the current user's or is empty
 * outside the allowed case. The call builds a parameter object in which only the non-null optional
 * ids appear, sends it and chains two handlers. The first passes the response through unchanged;
 * the second is a SuccessHandler carrying a failure message. Alongside this, a readable text of
 * the record is assembled from a table that maps type codes to labels.
 */
package com.talrato.moment.sdk.api;

import android.text.TextUtils;

import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.util.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InsightApi {

    /**
     * Convenience form that passes a null note.
     */
    public static ResponseHandler<?> addInsightRecord(String bizUserId, String type, String postId, String groupType, String placeId, String campaignId) {
        return addInsightRecordWithNote(bizUserId, type, postId, groupType, placeId, campaignId, null);
    }

    public static ResponseHandler<?> addInsightRecordWithNote(String bizUserId, String type, String postId,
                                                           String groupType, String placeId, String campaignId, String note) {
        // Both early exits return a standalone SuccessHandler and send nothing.
        if (UserUtils.isCurrentUserId(bizUserId)) { // don't track self
            return new SuccessHandler("Don't add record when bizUsrId is myself.");
        } if (TextUtils.isEmpty(bizUserId) && !TextUtils.equals("100", type)) { // an empty bizUsrId is only sent for type 100
            return new SuccessHandler("Don't add record when bizUsrId is empty.");
        }
        // Built anew on every call. It only supplies a label for the text of the record; a type
        // with no entry appends the word null.
        HashMap<String, String> aTypeNames = new HashMap<String, String>();
        aTypeNames.put("1", "profile new Followers");
        aTypeNames.put("10", "profile views");
        aTypeNames.put("11", "Profile Reach");
        aTypeNames.put("21", "profile Phone Number Clicks");
        aTypeNames.put("22", "profile Website Clicks");
        aTypeNames.put("23", "profile Email Clicks");
        aTypeNames.put("32", "profile post Engagement Like");
        aTypeNames.put("33", "profile post Engagement Comments");
        aTypeNames.put("34", "profile post Engagement Share");
        aTypeNames.put("35", "profile Post Engagement Biz Profile views via Feature Function");

        aTypeNames.put("100", "geo New Store Visitors");
        aTypeNames.put("110", "geo GeoInfo Views");
        aTypeNames.put("111", "geo GeoInfo Reach");
        aTypeNames.put("120", "geo New GeoInfo Followers");
        aTypeNames.put("130", "geo Profile Click-Through");
        aTypeNames.put("140", "geo New Framys");
        aTypeNames.put("151", "geo post Engagement Like");
        aTypeNames.put("152", "geo post Engagement Comment");
        aTypeNames.put("153", "geo post Engagement Share");
        aTypeNames.put("154", "geo Engagement Biz Profile views via Feature Function");
        aTypeNames.put("161", "geo Phone Number Cilcks");
        aTypeNames.put("162", "geo Website Clicks");
        try {
            JSONObject jsonPo = RestApiHelper.buildRequestParams();
            // An empty id is left out of the parameters rather than sent as an empty string.
            if (!TextUtils.isEmpty(bizUserId)) jsonPo.put("bizUsrId", bizUserId);
            jsonPo.put("aType", type);
            String logStr = TextUtils.isEmpty(bizUserId) ? "insight/a_rcd" : "insight/a_rcd, bizUsrId: " + bizUserId;
            logStr += ", aType: " + aTypeNames.get(type);
            // The optional ids are tested only for null, so an empty string is still sent. Each id
            // that is sent is also appended to the text.
            if ((null != postId)) {
                jsonPo.put("pstId", postId);
                logStr += ", pstId: " + postId;
            }
            if ((null != groupType)) {
                jsonPo.put("gType", groupType);
                logStr += ", gType: " + groupType;
            }
            if ((null != placeId)) {
                jsonPo.put("plcId", placeId);
                logStr += ", plcId: " + placeId;
            }
            if ((null != campaignId)) {
                jsonPo.put("cmpId", campaignId);
                logStr += ", cmpId: " + campaignId;
            }
            // The note changes only the text, never the parameters.
            if (!TextUtils.isEmpty(note)) logStr += " (" + note + ")";
            return MomentApi.request("s2", "insight/a_rcd")
                    .params(jsonPo)
                    .send()
                    .then(new ResponseHandler<Object>(){

                        // Passes any response object through as is, so the SuccessHandler chained
                        // after it receives it.
                        @Override
                        public void onResult(Object response) {
                            complete(response);
                        }
                    })
                    .then(new SuccessHandler("Failed to add record for insight"));
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        } }
}
