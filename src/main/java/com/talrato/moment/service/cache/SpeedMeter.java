/*
 * Estimates transfer speed in bits per second as the weighted median of per-sample rates. begin
 * records the start time when no transfer is open, addBytes accumulates transferred bytes, and
 * finishSample turns them into a rate, adds it to the window and stores the new median for
 * getSpeed. Every public method is synchronized on the meter.
 */
package com.talrato.moment.service.cache;

import android.os.SystemClock;

public class SpeedMeter {
  private final PercentileWindow window = new PercentileWindow(2000); // max total sample weight

  private long speed; // network speed in bps
  private long bytes;
  private long startTime;
  private int openCount;

  public synchronized long getSpeed() {
    return speed;
  }

  public synchronized void begin() {
    if (openCount == 0) {
      startTime = SystemClock.elapsedRealtime();
    }
    openCount++;
  }


  public synchronized void finishSample() {
    int duration = (int) (SystemClock.elapsedRealtime() - startTime);
    if (duration > 0) {
      // samples are weighted by the square root of the transferred bytes
      long bits = 8000L * bytes;
      // bits / duration is long division done before the conversion to float. Example: 100000
      // bytes in 400 ms give 800000000 / 400 = 2000000 bps, added with weight sqrt(100000) = 316.
      float bitsPerSecond = bits / duration;
      window.addSample((int) Math.sqrt(bytes), bitsPerSecond);

      float median = window.percentile(0.5f);
      // A NaN median is stored as -1.
      speed = Float.isNaN(median) ? -1 : (long) median;

      onSpeedSample(duration, bytes, speed);
    }
  }

  private void onSpeedSample(int duration, long bytes, long bandwidth) {
  }

  public synchronized void addBytes(int bytes) {
    this.bytes += bytes;
  }
}
