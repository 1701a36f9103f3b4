/*
 * Represents a daily time window as start and end HourMinute values, converting to and from text
 * such as "0930#1800", where each half is four digits of hour and minute. deflate builds a fresh
 * instance from that text. fromString overwrites the existing start and end objects in place
 * rather than replacing them. HourMinute can also be compared by its offset from midnight in
 * milliseconds.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.text.TextUtils;

import com.talrato.moment.base.Logger;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcel;

@Parcel
public class ScheduleTime implements Serializable {
  private static final long serialVersionUID = 1L;
  public HourMinute start;
  public HourMinute end;

  public ScheduleTime() {
    start = new HourMinute(0, 0);
    end   = new HourMinute(0, 0);
  }

  public static ScheduleTime deflate(String timeStrings) {
    return new ScheduleTime().fromString(timeStrings);
  }

  public ScheduleTime fromString(String timeStrings) {
    // The text must contain a '#' with a part on each side; without a second part, times[1] is out
    // of range and throws.
    String[] times = TextUtils.split(timeStrings, "#");
    this.start.fromString(times[0]);
    this.end.fromString(times[1]);
    return this;
  }

  public String toString() {
    // Reverses fromString: start 9:30 and end 18:00 give "0930#1800".
    return start + "#" + end;
  }

  @Parcel
  public static class HourMinute implements Serializable, Comparable<HourMinute> {
    private static final long serialVersionUID = 1L;
    public int hour;
    public int minute;

    public HourMinute(int hour, int minute) {
      this.hour   = hour;
      this.minute = minute;
    }

    @Override
    public boolean equals(Object o) {
      // super.equals here is Object's reference check, a shortcut before the field comparison.
      if (super.equals(o)) return true;
      if (o instanceof HourMinute) {
        HourMinute hm = (HourMinute)o;
        if (hm.hour == hour && hm.minute == minute) return true;
      }
      return false;
    }

    public void fromString(String timestring) {
      try {
        // Needs at least four characters. A parse failure is caught and printed, which leaves
        // minute, and hour too if the first parse failed, at their previous values.
        this.hour = Integer.parseInt(timestring.substring(0, 2));
        this.minute = Integer.parseInt(timestring.substring(2, 4));
        Logger.debug("HourMinute", "HourMinute[" + timestring + "] " +
                                        "hour=" + timestring.substring(0, 2) + " >> " + this.hour + ", " +
                                        "minute=" + timestring.substring(2, 4) + " >> " + this.minute);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    public String toString() {
      return String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
    }

    public long toTimeInMillis() {
      // For 09:30 this is 9 × 3,600,000 + 30 × 60,000 = 34,200,000.
      return TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute);
    }

    @Override
    public int compareTo(HourMinute another) {
      return Long.compare(toTimeInMillis(), another.toTimeInMillis());
    }
  }
}
