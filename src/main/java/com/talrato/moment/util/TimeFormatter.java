package com.talrato.moment.util;

import android.content.Context;

/**
 * The older pages' times: how long ago something was made, and a position in a clip.
 */
public class TimeFormatter {

  /** How long ago the time (ms) was, e.g. "3 hours" (TimeUtils.timeAgo). */
  public static String format(Context context, long time) {
    return TimeUtils.timeAgo(time);
  }

  /** The position in a clip of the duration (both ms), e.g. "02:05". */
  public static String format(long position, long duration) {
    return TimeUtils.formatDuration((int) position, (int) duration);
  }
}
