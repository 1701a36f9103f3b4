/*
 * Stand-in for FlurryAgent (com.flurry.android:analytics, which no registry here serves): records
 * each logged event in memory and in the log instead of sending it.
 */
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static final List<String> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
        Log.i("Flurry", "event " + eventId);
    }

    /** The events logged so far. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
