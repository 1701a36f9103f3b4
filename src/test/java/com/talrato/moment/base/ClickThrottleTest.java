package com.talrato.moment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.talrato.moment.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickThrottleTest
{
  /**
   * The throttle is shared by the whole run: an earlier test's last tap may have left it held, its
   * re-arm dropped with that test's looper. Each test here starts with it free, as a new process does.
   */
  @Before
  public void releaseThrottles() throws ReflectiveOperationException
  {
    AppHarness.freeClickThrottle();
  }

  @Test
  public void repeatedActionRunsAgainOnlyAfterTheWindow()
  {
    AtomicInteger runs = new AtomicInteger();
    assertTrue(ClickThrottle.runThrottled(runs::incrementAndGet));
    assertFalse(ClickThrottle.runThrottled(runs::incrementAndGet));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
    assertFalse(ClickThrottle.runThrottled(runs::incrementAndGet));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(ClickThrottle.runThrottled(runs::incrementAndGet));
    assertEquals(2, runs.get());
    // The throttle is shared by the whole run: let it re-arm before the next test's taps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }
}
