/*
 * Per-path call statistics kept in one shared instance. RequestBuilder calls recordRequest before
 * each send and recordResponse on each outcome. Both do nothing while enabled is false, its
 * starting value, and the stats for a path are created on first use.
 */
package com.talrato.moment.sdk;

import com.google.common.collect.Maps;

import java.util.Map;

public class RequestTracker {
  private static final String TAG = "g";
  private static final RequestTracker INSTANCE = new RequestTracker();

  private final Map<String, RequestStats> statsByKey = Maps.newHashMap();
  private boolean enabled = false; // must be set to TRUE to enable

  private RequestTracker() { }

  public static RequestTracker getInstance() {
    return INSTANCE;
  }

  public RequestStats statsFor(String key) {
    // A missing key and a key mapped to null both get a fresh stats object, stored under that key.
    RequestStats stats = statsByKey.containsKey(key) ? statsByKey.get(key) : null;
    if (stats == null) {
      stats = new RequestStats();
      statsByKey.put(key, stats);
    }

    return stats;
  }

  public void recordRequest(String key) {
    if (enabled) {
      statsFor(key).markRequest();
    }
  }

  public void recordResponse(String key, boolean success) {
    if (enabled) {
      statsFor(key).markResponse(success);
    }
  }

  private class RequestStats {
    public long requestCount;
    public long ackCount;
    public long failureCount;
    public long latency;
    public long interval;
    private long firstRequestTime;
    private long lastRequestTime;

    private void markRequest() {
      requestCount += 1;
      long now = System.currentTimeMillis();
      // The gap to the previous request is measured only from the second request on; the first
      // request only sets firstRequestTime.
      if (lastRequestTime > 0) {
        interval = now - lastRequestTime;
      }
      lastRequestTime = now;

      if (firstRequestTime == 0) {
        firstRequestTime = now;
      }
    }

    private void markResponse(boolean ok) {
      long now = System.currentTimeMillis();
      if (ok) {
        ackCount += 1;
        // Latency is measured from the latest request on that path: requests at 1000 and 1500 ms
        // and an answer at 1800 ms give 300 ms.
        latency = now - lastRequestTime;
      } else {
        failureCount += 1;
      }
    }

    @Override
    public String toString() {
      return com.google.common.base.MoreObjects.toStringHelper(this)
          .add("request_count", requestCount)
          .add("ack_count", ackCount)
          .add("latency", latency)
          .add("interval", interval)
          .add("request_timestamp", lastRequestTime)
          .toString();
    }
  }
}
