package com.talrato.moment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.talrato.moment.ui.profile.ProfilePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;

/** The start with a link, as README's start command (StartApp) runs it; the plain start is A2-A6's. */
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
}
