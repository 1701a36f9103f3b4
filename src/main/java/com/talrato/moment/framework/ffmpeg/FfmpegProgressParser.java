/*
 * Turns ffmpeg log lines into a progress percentage from 0 to 100. parseProgress is fed lines in
 * order. The first line with "Duration:" that parses sets the total length. Later lines holding
 * both "frame=" and "time=" report elapsed time as a share of that total through the callback.
 * Parse failures are only printed.
 */
package com.talrato.moment.framework.ffmpeg;

import com.talrato.moment.callback.ValueConsumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FfmpegProgressParser {
    private final SimpleDateFormat timeFormat;
    private static final String TAG = "a";

    private long durationMs;

    FfmpegProgressParser() {
        timeFormat = new SimpleDateFormat("HH:mm:ss.SS", Locale.getDefault());
        // With GMT as the zone, a parsed time of day comes back as plain elapsed milliseconds,
        // with no local offset added.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public void parseProgress(String message, ValueConsumer<Integer> progressCallback) {
        try {
            // durationMs stays 0 until a Duration line parses, so progress lines before it are
            // ignored and later Duration lines are skipped.
            if(message.contains("Duration:") && durationMs == 0) {
                String durationString = message.substring(message.indexOf("Duration:") + "Duration:".length() + 1);
                durationString = durationString.substring(0, durationString.indexOf(",")).trim();
                durationMs = timeFormat.parse(durationString).getTime();
            } else if(message.contains("frame=") && message.contains("time=") && durationMs > 0) {
                String timeString = message.substring(message.indexOf("time=") + "time=".length());
                timeString = timeString.substring(0, timeString.indexOf(" ")).trim();
                Long currentMillis = timeFormat.parse(timeString).getTime();
                // For example, a duration of 00:02:00.00 and time=00:01:00.00 give 60000 * 100.0 /
                // 120000 = 50. A time past the duration is capped at 100.
                int progress = Math.min((int) (currentMillis * 100.0 / durationMs), 100);
                progressCallback.accept(progress);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
