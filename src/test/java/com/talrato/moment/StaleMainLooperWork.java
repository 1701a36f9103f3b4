package com.talrato.moment;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The app's worker threads may still post to the main looper after a test has ended and
 * Robolectric has emptied it (an answer or an image that lands late). Robolectric's set-up of the
 * next test runs the main looper before that test's application exists, so such a post would run
 * against the last test's views with no application. The loopers are emptied again first, as they
 * were at the end of the last test. FileProvider keeps the roots it read, under the last test's
 * files folder, in a static cache: it is emptied too, so each test's files get content URIs.
 * (Registered in META-INF/services.)
 */
public class StaleMainLooperWork implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    ShadowPausedLooper.resetLoopers();
    try {
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
