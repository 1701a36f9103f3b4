/*
 * Gives wall-clock milliseconds since the last start(); without a start, elapsed counts from the
 * epoch.
 */
package com.talrato.moment.util;

public class Stopwatch {

    private long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public long elapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
