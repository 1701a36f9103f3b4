package com.talrato.moment.service.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Push registration and handling (a received push is tested in NotificationJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

  /** A new token from Play services is registered again, sent to the server for the user and announced. */
  @Test
  public void refreshedTokenIsSentToTheServerAndAnnounced() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppPrefs prefs = AppPrefs.getInstance(activity);
    // the registration at boot came before any account, so nothing was sent then
    assertFalse(prefs.isGcmIdUpdated());
    AtomicReference<String> announced = new AtomicReference<>();
    LocalBroadcasts.register(activity, new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        announced.set(intent.getStringExtra("data"));
      }
    }, "RegistrationIdRefresh");

    Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
    AppHarness.runJobs();
    AppHarness.waitFor(() -> prefs.isGcmIdUpdated() && announced.get() != null);
    assertEquals(GcmRegistrationIntentService.getRegistrationId(activity), announced.get());
  }

  /** The install referrer broadcast hands the campaign to analytics. */
  @Test
  public void installReferrerCampaignGoesToAnalytics() {
    Context app = ApplicationLoader.appContext;
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=friend&utm_campaign=invite"));
    AppHarness.idle();
    List<Map<String, String>> hits = ApplicationLoader.tracker.getHits();
    Map<String, String> hit = hits.get(hits.size() - 1);
    assertEquals("friend", hit.get("&cs"));
    assertEquals("invite", hit.get("&cn"));
  }
}
