/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl, which no registry here
 * serves): records each hit, with the screen name set at the time, in memory and in the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hit.put("&tid", trackingId);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i("Analytics", "hit " + hit);
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
