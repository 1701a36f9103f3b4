package com.talrato.moment.base;

/**
 * Logs errors of the older code to the app's log (Logger).
 */
public class ErrorLogger {
  private static final String TAG = "ErrorLogger";

  public static void log(Throwable e) {
    Logger.logException(e);
  }

  public static void logException(Throwable e) {
    Logger.logException(e);
  }

  public static void log(String tag, String message) {
    Logger.error(tag, message);
  }

  public static void d(String tag, String message) {
    Logger.debug(tag, message);
  }
}
