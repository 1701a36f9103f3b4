/*
 * Holds a calendar date as year, 1-based month and day, and turns it into java.util.Calendar
 * values for ordering, inclusive day counting and millisecond time, plus a compact digit string.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcel;

@Parcel
public class ScheduleDate implements Serializable, Comparable<ScheduleDate> {
  private static final long serialVersionUID = 1L;

  public int year;
  public int month;
  public int day;

  public ScheduleDate() {}

  public int compareTo(ScheduleDate another) {
    Calendar cal_1 = Calendar.getInstance();
    cal_1.clear();
    // Calendar months are zero-based, hence month - 1; clearing first zeroes the time fields so
    // only the date decides the order.
    cal_1.set(year, month - 1, day);
    Calendar cal_2 = Calendar.getInstance();
    cal_2.clear();
    cal_2.set(another.year, another.month - 1, another.day);
    return cal_1.compareTo(cal_2);
  }

  public int diffDays(ScheduleDate in) {
    long diff = Math.abs(this.getTimeInMillis() - in.getTimeInMillis());
    // Rounding to whole days absorbs sub-day offsets, and the +1 counts both ends, so the same
    // date gives 1 and adjacent dates give 2.
    int days = (int)(Math.round(diff / (double) TimeUnit.DAYS.toMillis(1)) + 1);
    return days;
  }

  /**
   * Get Calendar Time
   */
  public Calendar toCalendar() {
    Calendar cal = Calendar.getInstance();
    cal.set(year, month - 1, day);
    return cal;
  }


  public long getTimeInMillis() {
    return toCalendar().getTimeInMillis();
  }

  public String toString() {
    // Month 3 and day 5 pad to "0305" after the year digits.
    return String.format(Locale.ENGLISH, "%d%02d%02d", year, month, day);
  }
}
