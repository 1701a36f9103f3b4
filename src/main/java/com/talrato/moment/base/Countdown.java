package com.talrato.moment.base;

import com.talrato.moment.callback.Action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fires the callback when countDown reaches zero. The callback must be set before the last
 * countDown call.
 */
public class Countdown
{
  private final AtomicInteger remaining;
  private Action callback;

  public Countdown(int count)
  {
    remaining = new AtomicInteger(count);
  }

  public Countdown setCallback(Action callback)
  {
    this.callback = callback;
    return this;
  }

  // once the count has reached zero, every further call fires the callback again
  public void countDown()
  {
    if (remaining.get() == 0) {
      callback.call();
    }
    else if (remaining.decrementAndGet() == 0) {
      callback.call();
    }
  }
}
