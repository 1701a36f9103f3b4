package com.talrato.moment.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Handler;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.ui.account.LandingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** The per-session services start with the session and are reset when it ends. */
@RunWith(RobolectricTestRunner.class)
public class SessionServicesTest {

  /** After the start the conversations and events are polled and the user's status is the server's; the reset clears both. */
  @Test
  public void sessionPollsAndSyncsTheStatusAndTheResetClearsThem() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ServiceManager services = ServiceManager.getInstance(activity);
    AppHarness.waitFor(() -> services.polling.getTask("polling_conversations").running && services.polling.getTask("polling_events").running);
    // the server stamps the status's record time with the account's creation
    AppHarness.waitFor(() -> services.settings.userStatus.recordTime.createdAt != 0);

    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.user_terms_changed)));
    LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.ResetApp"));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof LandingPage);
    assertNull(services.polling.getTask("polling_conversations"));
    assertEquals(0, services.settings.userStatus.recordTime.createdAt);
  }

  /** Work posted to the older services' worker thread runs there. */
  @Test
  public void workPostedToTheLocatorsWorkerRuns() {
    ServiceLocator locator = ServiceLocator.getInstance(ApplicationLoader.appContext);
    AtomicBoolean ran = new AtomicBoolean();
    new Handler(locator.worker.getLooper()).post(() -> ran.set(Thread.currentThread() == locator.worker));
    AppHarness.waitFor(ran::get);
  }
}
