/*
 * Static helpers that write to the Android log, each choosing a priority and passing through
 * println, which drops everything while enabled is false. An optional subtag is put in brackets
 * before the message. The instance field only stores a tag for callers that hold a Logger.
 */
package com.talrato.moment.base;

import android.util.Log;

public class Logger
{
  /**
   * Public and mutable, so any caller can switch all logging off at once.
   */
  public static boolean enabled = true;

  /** The tag of a logger made for one part of the app (the older app keeps one as Talrato.log). */
  public final String tag;

  public Logger(String tag) {
    this.tag = tag;
  }

  public static void println(int priority, String tag, String subtag, String s)
  {
    if (!enabled) return;
    // For example debugWithTag("net", "io", "x") writes "[io] x" at debug priority under tag net.
    Log.println(priority, tag, subtag != null ? ("[" + subtag + "] " + s) : s);
  }

  public static void logException(Throwable t)
  {
    // Logs at error priority under the fixed tag "Talrato".
    if (enabled) error("Talrato", Log.getStackTraceString(t));
  }

  public static void verbose(String tag, String s) { println(Log.VERBOSE, tag, null, s); }
  public static void debug(String tag, String s) { println(Log.DEBUG, tag, null, s); }
  public static void warn(String tag, String s) { println(Log.WARN, tag, null, s); }
  public static void error(String tag, String s) { println(Log.ERROR, tag, null, s); }
  public static void wtf(String tag, String s) { println(Log.ASSERT, tag, null, s); }

  public static void info(String tag, String s) { println(Log.INFO, tag, null, s); }
  /**
   * log with a tag behaves the same as debug.
   */
  public static void log(String tag, String s) { println(Log.DEBUG, tag, null, s); }
  public static void log(String s) { println(Log.DEBUG, "Talrato", null, s); }

  /**
   * Logs a throwable's whole stack trace as one error entry.
   */
  public static void errorWithStack(String tag, Throwable t) { println(Log.ERROR, tag, null, Log.getStackTraceString(t)); }

  public static void debugWithTag(String tag, String subtag, String s) { println(Log.DEBUG, tag, subtag, s); }
  public static void warnWithTag(String tag, String subtag, String s) { println(Log.WARN, tag, subtag, s); }
  public static void errorWithTag(String tag, String subtag, String s) { println(Log.ERROR, tag, subtag, s); }
  public static void wtfWithTag(String tag, String subtag, String s) { println(Log.ASSERT, tag, subtag, s); }

  /**
   * These two helpers use the default tag "Talrato".
   */
  public static void logDebug(String s) { println(Log.DEBUG, "Talrato", null, s); }
  public static void logWarn(String s) { println(Log.WARN, "Talrato", null, s); }
}
