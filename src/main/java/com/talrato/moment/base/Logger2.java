package com.talrato.moment.base;

import android.util.Log;

/**
 * The log calls of the older pages: every line goes out through Logger, under its tag with the
 * app-wide prefix in front (set once at start from the settings).
 */
public class Logger2 {
  public static String prefix = "";

  public static void println(int priority, String tag, String subtag, String s) {
    Logger.println(priority, prefix != null ? prefix + tag : tag, subtag, s);
  }

  public static void verbose(String tag, String s) { println(Log.VERBOSE, tag, null, s); }
  public static void debug(String tag, String s) { println(Log.DEBUG, tag, null, s); }
  public static void debug(String tag, String s, Throwable t) { println(Log.DEBUG, tag, null, s + "\n" + Log.getStackTraceString(t)); }
  public static void d(String tag, String s) { println(Log.DEBUG, tag, null, s); }
  public static void log(String tag, String s) { println(Log.DEBUG, tag, null, s); }
  public static void info(String tag, String s) { println(Log.INFO, tag, null, s); }
  public static void notice(String tag, String s) { println(Log.WARN, tag, null, s); }
  public static void warn(String tag, String s) { println(Log.WARN, tag, null, s); }
  public static void error(String tag, String s) { println(Log.ERROR, tag, null, s); }
}
