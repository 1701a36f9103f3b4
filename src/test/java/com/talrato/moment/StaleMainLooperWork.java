package com.talrato.moment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The app's worker threads may still post to the main looper after a test has ended and
 * Robolectric has emptied it (an answer or an image that lands late). Robolectric's set-up of the
 * next test runs the main looper before that test's application exists, so such a post would run
 * against the last test's views with no application. The loopers are emptied again first, as they
 * were at the end of the last test. (Registered in META-INF/services.)
 */
public class StaleMainLooperWork implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    ShadowPausedLooper.resetLoopers();
  }
}
