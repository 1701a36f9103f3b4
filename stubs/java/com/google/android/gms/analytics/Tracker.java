/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl, which no registry here
 * serves): records each hit, with the screen name set at the time, in memory and in the log;
 * with exception reporting on, uncaught exceptions too.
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
    private boolean reportingExceptions;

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

    /** While on, each uncaught exception is sent as an exception hit before the handler that was there goes on. */
    public void enableExceptionReporting(boolean enable) {
        if (!enable || reportingExceptions) return;
        reportingExceptions = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "exception");
            hit.put("&exd", e.getClass().getSimpleName() + " (@" + thread.getName() + ")");
            hit.put("&exf", "1");
            send(hit);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
