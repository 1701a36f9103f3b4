/*
 * Produces growing retry delays: each next() counts one attempt and advances the delay by one
 * (fixed strategy) or by adding the previous delay (Fibonacci-style). Growth stops once the delay
 * passes 300, and reset() restores the starting state.
 */
package com.talrato.moment.service.download;

public class Backoff {

  public static final int STRATEGY_FIXED = 1;
  public static final int STRATEGY_FIBANACCI = 0;
  private static final int MAX_DELAY = 300;

  private int delay = 1;
  private int previous = 0;
  private int attempts;

  private final int strategy;

  public Backoff(int strategy) {
    this.strategy = strategy;
  }

  public Backoff() {
    this(STRATEGY_FIBANACCI);
  }

  /**
   * With the default strategy, successive calls leave getDelay() at 1, 2, 3, 5, 8, 13 and so on up
   * to 377. After that the delay stays fixed while the returned attempt count keeps rising.
   */
  public int next() {
    if (delay <= MAX_DELAY) {
      int current = delay;
      switch (strategy) {
        case STRATEGY_FIXED:
          delay++;
          break;
        case STRATEGY_FIBANACCI:
          delay += previous;
          break;
        default:
      }
      previous = current;
    }
    return ++attempts;
  }

  public int getDelay() {
    return delay;
  }

  public void reset() {
    delay = 1;
    previous = 0;
    attempts = 0;
  }

  @Override
  public String toString() {
    return com.google.common.base.MoreObjects.toStringHelper(this)
        .add("delay", delay)
        .add("stats", attempts)
        .add("strategy", strategy)
        .toString();
  }
}
