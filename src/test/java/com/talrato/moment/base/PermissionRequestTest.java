/*
 * Tests PermissionRequest's builder against Robolectric's shadow activity, which records each
 * system permission request instead of showing a dialog. A test reads the request's code and
 * permissions back from the shadow. It then hands an answer to
 * PermissionRequest.getInstance().onRequestPermissionsResult in place of the system's reply. The
 * callback given to request or onGranted has run by the time the next assertion checks it. Only
 * the first test grants CAMERA beforehand; in the second nothing is held, so each builder there
 * does reach the shadow.
 */
package com.talrato.moment.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Granted permissions are not asked again; the answer reaches the callback, optional ones aside. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestTest {

  @Test
  public void grantedPermissionRunsAtOnceWithoutAsking() {
    // Granting on the application before the activity exists means the builder's check already
    // finds CAMERA held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AtomicInteger runs = new AtomicInteger();
    new PermissionRequest.Builder(activity).addPermission(Manifest.permission.CAMERA, android.R.string.ok).onGranted(runs::incrementAndGet);
    assertEquals(1, runs.get());
    // Null shows that no system request was made at all: the callback ran from the grant check
    // alone.
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void answerReachesTheCallbackAndOnlyRequiredOnesGate() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AtomicReference<PermissionRequest.PermissionResult[]> results = new AtomicReference<>();
    AtomicInteger runs = new AtomicInteger();

    // The third argument false marks RECORD_AUDIO as one that may be refused; request still hands
    // back an answer for every permission.
    new PermissionRequest.Builder(activity)
        .addPermission(Manifest.permission.CAMERA, android.R.string.ok)
        .addPermission(Manifest.permission.RECORD_AUDIO, android.R.string.ok, false)
        .request(results::set);
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // Both permissions go out in one request, in the order they were added.
    assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
    // The answer array lines up with requestedPermissions by index: CAMERA granted, RECORD_AUDIO
    // denied.
    PermissionRequest.getInstance().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions,
        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    assertEquals(Manifest.permission.CAMERA, results.get()[0].permission);
    assertTrue(results.get()[0].granted);
    assertFalse(results.get()[1].granted);

    // The optional audio may be refused; the camera may not.
    new PermissionRequest.Builder(activity)
        .add(Manifest.permission.CAMERA, android.R.string.ok)
        .add(Manifest.permission.RECORD_AUDIO, android.R.string.ok, false)
        .onGranted(runs::incrementAndGet);
    asked = shadowOf(activity).getLastRequestedPermission();
    PermissionRequest.getInstance().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions,
        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    // One run: the denied audio was optional, so the granted camera alone lets onGranted fire.
    assertEquals(1, runs.get());

    new PermissionRequest.Builder(activity).withPermission(Manifest.permission.CAMERA, android.R.string.ok).onGranted(runs::incrementAndGet);
    asked = shadowOf(activity).getLastRequestedPermission();
    PermissionRequest.getInstance().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions,
        new int[]{PackageManager.PERMISSION_DENIED});
    // Still one run: with the required camera denied, the onGranted callback does not run.
    assertEquals(1, runs.get());
  }
}
