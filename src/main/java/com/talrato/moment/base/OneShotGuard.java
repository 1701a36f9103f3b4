/*
 * A flag that can be set once until it is reset, with an optional delayed reset that then runs an
 * action.
 */
package com.talrato.moment.base;

import android.os.Handler;

import com.talrato.moment.callback.Action;

import java.util.concurrent.atomic.AtomicBoolean;

public class OneShotGuard
{
  /**
   * new Handler() binds to the looper of the thread that first initializes this class, so delayed
   * resets run there.
   */
  private static final Handler handler = new Handler();

  private final AtomicBoolean fired = new AtomicBoolean();

  public boolean isFired()
  {
    return fired.get();
  }

  public boolean tryFire()
  {
    // Only one caller gets true until reset clears the flag.
    return fired.compareAndSet(false, true);
  }

  public void reset()
  {
    fired.set(false);
  }

  public void resetAfterDelay(long delayMs)
  {
    resetAfter(delayMs, null);
  }

  public void resetAfter(long delayMs, Action r)
  {
    handler.postDelayed(() -> resetAndRun(r), delayMs);
  }

  private void resetAndRun(Action r)
  {
    reset();
    if (r != null) r.call();
  }
}
