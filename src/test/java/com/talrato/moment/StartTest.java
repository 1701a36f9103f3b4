package com.talrato.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.ui.profile.ProfilePage;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import standin.Seed;

/** The start with a link, as README's start command (StartApp) runs it, and the restart; the plain start is AccountJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** A link that starts the app reaches it by the manifest's VIEW filter, waits out LandingPage and opens after the guest start. */
  @Test
  public void linkThatStartsTheAppOpensItsPageAfterTheGuestStart() {
    String ann = Seed.user(AppHarness.server(), "ann");
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("moment://pfl/" + ann));
    Intent resolved = new Intent(link).setPackage(ApplicationLoader.appContext.getPackageName());
    assertEquals(TalratoActivity.class.getName(),
        ApplicationLoader.appContext.getPackageManager().resolveActivity(resolved, 0).activityInfo.name);

    TalratoActivity activity = AppHarness.startAsGuest(AppHarness.startAtLanding(link));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage && activity.findTopLayerFragment().isResumed());
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("ann"));
  }

  /**
   * An activity that the system recreates with its pages restarts the process (an alarm
   * starts TalratoActivity again after the exit); the activity's end shuts the app down and
   * clears its cache before the exit. The exits are caught here, the JVM being the tests'.
   */
  @Test
  public void recreatedActivityRestartsTheAppAndItsEndShutsItDown() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Bundle saved = new Bundle();
    AppHarness.controller().saveInstanceState(saved);
    File cached = FileUtils.newCacheFile("jpg");
    Files.write(cached.toPath(), new byte[] {1});

    SecurityManager before = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }

      @Override
      public void checkPermission(Permission perm) {
      }
    });
    try {
      try {
        Robolectric.buildActivity(TalratoActivity.class, activity.getIntent()).create(saved);
        fail("the recreated activity went on");
      } catch (SecurityException e) {
        assertEquals("exit 0", e.getMessage());
      }
      AlarmManager alarms = (AlarmManager) ApplicationLoader.appContext.getSystemService(Context.ALARM_SERVICE);
      ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
      assertEquals(TalratoActivity.class.getName(),
          shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

      try {
        AppHarness.controller().pause().stop().destroy();
        fail("the app went on after its activity ended");
      } catch (RuntimeException e) {
        assertTrue(String.valueOf(e), e instanceof SecurityException || e.getCause() instanceof SecurityException);
      }
      assertFalse(cached.exists());
    } finally {
      System.setSecurityManager(before);
    }
  }

  /** A crash on a thread of the started app ends its process, as on a phone, instead of leaving the app frozen. */
  @Test
  public void uncaughtExceptionEndsTheProcess() throws Exception {
    AppHarness.launch();
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("crash");
    });
    thread.start();
    thread.join();
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }
}
