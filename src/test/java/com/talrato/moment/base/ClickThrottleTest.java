package com.talrato.moment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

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
