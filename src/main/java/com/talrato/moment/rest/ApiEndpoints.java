package com.talrato.moment.rest;

/**
 * Where the older rest calls go: the REST host the app's settings name (set at the older app's
 * start).
 */
public class ApiEndpoints {
  public static volatile String host = "";
}
