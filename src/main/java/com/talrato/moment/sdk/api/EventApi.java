/*
 * Deletes and lists events through two endpoints, each returning a chained ResponseHandler.
 * Listing runs in two steps. The first pulls out the "e" array. The second decodes it into Event
 * objects, steps the caller's Page and drops events whose category is UNDEFINED.
 */
package com.talrato.moment.sdk.api;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.ApiClient;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.callback.SuccessHandler;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.json.JsonHelper;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventApi {

    /**
     * The ids are sent as one JSON array, and the SuccessHandler carries a failure message that
     * names them.
     */
    public static ResponseHandler<Boolean> deleteEvents(Collection<Long> ts) {
        try {
            return MomentApi.request("s0", "event/d_event")
                    .params(RestApiHelper.buildRequestParams().put("ts", new JSONArray(ts)))
                    .send()
                    .then(new SuccessHandler("Failed deleting events: " + ts));
        } catch (JSONException e) {
            e.printStackTrace();
            return ApiClient.error(e);
        }
    }

    public static ResponseHandler<List<Event>> getEvents(Page<Long> page) {
        // No try block is needed because no parameters are put here. JSON errors can only arise
        // inside the handlers.
        return MomentApi.request("s0", "event/g_event")
                .page(page)
                .send()
                .then(new ResponseHandler<JSONObject>(){

                    @Override
                    public void onResult(JSONObject response) throws JSONException {
                        // getJSONArray throws if "e" is absent, so a response without it fails at
                        // this step instead of passing null on.
                        complete(response.getJSONArray("e"));
                    }
                })
                .then(new ResponseHandler<JSONArray>(){

                    @Override
                    public void onResult(JSONArray jsonArray) {
                        List<Event> events = JsonHelper.mapJsonArray(jsonArray, Event::deflate);
                        // page.select receives the full decoded list before the UNDEFINED filter.
                        // The createdAt values it reads therefore come from every event the server
                        // returned, not only from the kept ones.
                        page.select(events, e -> e.createdAt);
                        complete(Stream.fromList(events).filter(event -> Event.Category.UNDEFINED != event.category).collect(Collectors.toList()));
                    }
                });
    }
}
