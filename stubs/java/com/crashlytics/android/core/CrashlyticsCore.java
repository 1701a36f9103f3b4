/*
 * Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android, which no registry here
 * serves): the crash reporter. Once started, it records every uncaught exception in memory and in
 * the log, then hands it on to the handler that was there before; a disabled core records nothing.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore extends Kit {
    private static final List<Throwable> crashes = new ArrayList<>();

    private final boolean disabled;

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void onStart(Context context) {
        if (disabled) return;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (crashes) {
                crashes.add(e);
            }
            Log.e("Crashlytics", "crash on " + thread.getName(), e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    /** The uncaught exceptions recorded so far. */
    public static List<Throwable> getCrashes() {
        synchronized (crashes) {
            return new ArrayList<>(crashes);
        }
    }
}
