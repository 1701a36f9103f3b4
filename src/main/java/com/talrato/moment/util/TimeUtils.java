/*
 * Time helpers built on the system clock: a moment 24 hours back, localized "time ago" strings, an
 * mm:ss or hh:mm:ss label for a position, and whole days elapsed.
 */
package com.talrato.moment.util;

import android.content.Context;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static long yesterdayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -24);
        return calendar.getTimeInMillis();
    }

    /**
     * Picks the largest fitting unit, with each count truncated. Seven or more days become whole
     * weeks, and one to six days stay days. Under a day it uses hours, then minutes, then seconds.
     * Examples: 90 minutes gives hours 1, and 10 days gives weeks 1. A createdAt in the future is
     * clamped to 0 and gives seconds 0.
     */
    public static String timeAgo(long createdAt) {
        Context context = ApplicationLoader.appContext;
        long duration = Math.max(0L, System.currentTimeMillis() - createdAt);
        String ago = null;

        long value = TimeUnit.MILLISECONDS.toDays(duration);
        if (value == 0) {
            value = TimeUnit.MILLISECONDS.toHours(duration);
            if (value > 0)
                ago = context.getString(R.string.hours_to_now, String.valueOf(value));
            else {
                value = TimeUnit.MILLISECONDS.toMinutes(duration);
                if (value > 0)
                    ago = context.getString(R.string.minutes_to_now, String.valueOf(value));
                else
                    ago = context.getString(R.string.seconds_to_now, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration)));
            }
        } else {
            if (value < 7)
                ago = context.getString(R.string.days_to_now, String.valueOf(value));
            else
                ago = context.getString(R.string.weeks_to_now, String.valueOf(value / 7));
        }
        return ago;
    }

    /**
     * The format depends on the total duration, not the position: only a duration over 3600
     * seconds shows hours. Example: position 3,725,000 ms with duration 4,000,000 ms gives 1 hour,
     * 125,000/60,000 = 2 minutes and 5,000/1,000 = 5 seconds, so 01:02:05. With a duration of
     * exactly 3,600,000 ms, the hours are dropped.
     */
    public static String formatDuration(int positionInMillis, int durationInMillis) {
        int hours = positionInMillis / (60 * 60 * 1000);
        int minutes = (positionInMillis % (60 * 60 * 1000)) / (60 * 1000);
        int seconds = (positionInMillis % (60 * 1000)) / 1000;
        return durationInMillis * 1e-3 > 3600 ?
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    /**
     * Truncates toward zero, so 47 hours gives 1. A time up to a day ahead gives 0, and one
     * further ahead gives a negative count.
     */
    public static long daysSince(long timeInMillis) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long diff = currentTime - timeInMillis;
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    public static long nowMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }
}
