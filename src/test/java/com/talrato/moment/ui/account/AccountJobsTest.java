package com.talrato.moment.ui.account;

import static org.junit.Assert.assertTrue;

import com.talrato.moment.AppHarness;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and account jobs (A1-A15), each from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

  /** A6: LandingPage's start makes a device account, logs it in and opens the home map. */
  @Test
  public void guestStartMakesAnAccountAndOpensTheHomeMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    assertTrue(AccountStore.hasAccessToken());
    assertTrue(AppHarness.homeMap(activity).isResumed());
  }
}
