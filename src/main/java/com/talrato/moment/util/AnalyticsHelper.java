/*
 * Reports screens and events to the app-wide analytics tracker held by ApplicationLoader, logging
 * each call first. Screen names get the prefix a_ before they are set on the tracker. The
 * screen-view hit is sent after that, so it carries the new name.
 */
package com.talrato.moment.util;

import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Logger;

public class AnalyticsHelper {

    public static void setCurrentScreen(String screenName) {
        // A null or empty name sends nothing.
        if (TextUtils.isEmpty(screenName)) return;

        Logger.debug("AnalyticsHelper", "setCurrentScreen: " + screenName);
        String value = "a_" + screenName;
        ApplicationLoader.tracker.setScreenName(value);
        ApplicationLoader.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Works like logEvent but also attaches a label to the event hit.
     */
    public static void logEventWithLabel(String category, String action, String label) {
        Logger.debug("AnalyticsHelper", "logEvent: category=" + category + ", action=" + action + ", label=" + label);
        ApplicationLoader.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void logEvent(String category, String action) {
        Logger.debug("AnalyticsHelper", "logEvent: category=" + category + ", action=" + action);
        ApplicationLoader.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
