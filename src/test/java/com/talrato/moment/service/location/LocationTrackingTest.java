package com.talrato.moment.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.talrato.moment.AppHarness;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AccountApi;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Location tracking while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

  /** Where the server places the user (accounts/g_yx), or null while it has no position (an error answer). */
  private static LatLng placed() {
    AtomicReference<Object> answer = new AtomicReference<>();
    AccountApi.getLocation().then(new ResponseHandler<LatLng>() {
      @Override public void onResult(LatLng at) {
        answer.set(at);
      }

      @Override public void failWith(ResponseException e) {
        answer.set("none");
      }
    });
    AppHarness.waitFor(() -> answer.get() != null);
    return answer.get() instanceof LatLng ? (LatLng) answer.get() : null;
  }

  /** With GPS off, the network provider's last fix is the phone's position from the start. */
  @Test
  public void lastFixOfAnEnabledProviderIsUsedWhileGpsIsOff() {
    Context app = ApplicationLoader.appContext;
    AppHarness.setLocation(25.0330, 121.5654);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    AppHarness.startAsGuest();
    LatLng at = LocationService.getInstance(app).getCurrentLatLng();
    assertEquals(25.0330, at.latitude, 1e-6);
    assertEquals(121.5654, at.longitude, 1e-6);
  }

  /** Leaving the app schedules the periodic location job; its run starts tracking, and a GPS fix reaches the server. */
  @Test
  public void backgroundJobTracksTheDeviceAndSendsItsFix() {
    Context app = ApplicationLoader.appContext;
    AppHarness.startAsGuest();
    // a new account: the server has no position for it yet, which the app's call reads as a failure, not as a position
    assertNull(placed());
    // granted later, in the system settings
    shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    AppHarness.controller().pause().stop();

    JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
    assertEquals(LocationMonitoringService.class.getName(), job.getService().getClassName());
    assertTrue(job.isPeriodic());
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Robolectric.buildService(LocationMonitoringService.class).create().get().onStartJob(null);

    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(25.0330);
    fix.setLongitude(121.5654);
    fix.setAccuracy(5);
    fix.setTime(System.currentTimeMillis());
    shadowOf(manager).simulateLocation(fix);
    AppHarness.waitFor(() -> {
      LatLng at = placed();
      return at != null && Math.abs(at.latitude - 25.0330) < 1e-6 && Math.abs(at.longitude - 121.5654) < 1e-6;
    });
  }
}
