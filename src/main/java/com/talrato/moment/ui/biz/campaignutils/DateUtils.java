package com.talrato.moment.ui.biz.campaignutils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.model.biz.campaign.ScheduleTime;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times of campaigns and insights: the server's day form (yyyy/MM/dd), the forms shown
 * on screen, today and now in a time zone, the date and time pickers and the time zones offered.
 */
public class DateUtils {

    /**
     * Campaign schedule days as the server reads and writes them. A day is kept as its midnight in
     * the device's zone (getToday, the date picker), so this form stays in the device's zone.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    /** Insight periods, "start - end", are written and read back in this form. */
    public static final SimpleDateFormat PERIOD_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    public static final SimpleDateFormat DISPLAY_FORMAT = PERIOD_FORMAT;
    public static final SimpleDateFormat periodDateFormat = PERIOD_FORMAT;

    private static List<TimeZoneItem> timeZoneItems;

    /**
     * The zone a campaign runs in needs nothing here: its days are already that zone's calendar
     * days (getToday), and the dashboard reads its clock through getCurrentTime.
     */
    public static void applyTimeZone(TimeZone timeZone) {
    }

    /** 0 when the text is not a day in the server's form. */
    public static long parseDate(String text) {
        try {
            return formatter.parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(millis);
    }

    public static String formatShort(long millis) {
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(millis);
    }

    public static String formatShort(ScheduleTime.HourMinute time) {
        return formatTime(time);
    }

    public static String formatFull(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS zzz", Locale.ENGLISH).format(millis);
    }

    public static String formatTime(ScheduleTime.HourMinute time) {
        return String.format(Locale.ENGLISH, "%02d:%02d", time.hour, time.minute);
    }

    /** Formats in GMT: callers add a zone's offset to show that zone's wall clock. */
    public static String formatDateTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(millis);
    }

    /** Time left until millis as hh:mm:ss, 00:00:00 once it has passed. */
    public static String formatTimeUntil(long millis) {
        long seconds = Math.max(0L, millis - System.currentTimeMillis()) / 1000L;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Offset of the zone from GMT now; 0 for no zone. */
    public static long getOffsetMillis(TimeZone timeZone) {
        return timeZone == null ? 0L : timeZone.getOffset(System.currentTimeMillis());
    }

    /** Today's date in the zone, at its midnight in the device's zone. */
    public static Calendar getToday(TimeZone timeZone) {
        Calendar now = Calendar.getInstance(timeZone);
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        return today;
    }

    /** Now, moved so that in the device's zone it reads the wall clock of the given zone. */
    public static long getCurrentTime(TimeZone timeZone) {
        long now = System.currentTimeMillis();
        return now + timeZone.getOffset(now) - TimeZone.getDefault().getOffset(now);
    }

    /** Picks a day; the consumer gets its midnight in the device's zone. */
    public static DatePickerDialog createDatePickerDialog(Context context, long millis, ValueConsumer<Long> onDatePicked) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            onDatePicked.accept(picked.getTimeInMillis());
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public static TimePickerDialog showTimePicker(Context context, ScheduleTime.HourMinute time, ValueConsumer<ScheduleTime.HourMinute> onTimePicked) {
        return new TimePickerDialog(context, (view, hour, minute) -> onTimePicked.accept(new ScheduleTime.HourMinute(hour, minute)), time.hour, time.minute, true);
    }

    /** The region zones ("Area/City") the device knows, by offset then id; listed once. */
    public static synchronized List<TimeZoneItem> getTimeZoneItems(Context context) {
        if (timeZoneItems == null) {
            List<TimeZoneItem> items = Lists.newArrayList();
            for (String id : TimeZone.getAvailableIDs()) {
                if (id.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[^/]+")) {
                    items.add(new TimeZoneItem(TimeZone.getTimeZone(id)));
                }
            }
            Collections.sort(items, (a, b) -> a.offsetMillis != b.offsetMillis ? Integer.compare(a.offsetMillis, b.offsetMillis) : a.id.compareTo(b.id));
            timeZoneItems = Collections.unmodifiableList(items);
        }
        return timeZoneItems;
    }
}
