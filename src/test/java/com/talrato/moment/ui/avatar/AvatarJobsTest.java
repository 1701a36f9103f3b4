package com.talrato.moment.ui.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.store.PurchasePointsFragment;
import com.talrato.moment.ui.store.StorePage;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.PhotoProcessor;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.BizSeed;

/**
 * The wardrobe: the Unity player that TalratoActivity hosts is lent to the wardrobe
 * while it is open and taken back when it closes; the wardrobe's points lead to the points store.
 * The accessory catalog itself is not served here (its path in the app is hidden), so the
 * wardrobe stays masked while it waits for it. A gifted outfit is noticed over the app. The face
 * photo is kept only encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {

  @Test
  public void wardrobeBorrowsTheUnityPlayer() {
    TalratoActivity activity = AppHarness.startAsGuest();
    View player = activity.getUnityPlayer();
    ViewGroup host = activity.findViewById(R.id.unity_container);
    assertSame(host, player.getParent());

    // the home map's avatar button opens the wardrobe this way
    AvatarWardrobePage.open(AppHarness.homeMap(activity));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof AvatarWardrobePage && activity.findTopLayerFragment().getView() != null);
    AvatarWardrobePage page = (AvatarWardrobePage) activity.findTopLayerFragment();
    assertSame(page.getView().findViewById(R.id.unity_view), player.getParent());
    assertEquals(View.VISIBLE, page.getView().findViewById(R.id.iv_mask).getVisibility());
    TextView points = page.getView().findViewById(R.id.tv_my_points);

    ((View) points.getParent()).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PurchasePointsFragment);
    AppHarness.waitFor(() -> page.getView().findViewById(R.id.iv_mask).getVisibility() == View.VISIBLE);
    activity.findTopLayerFragment().finish2();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() == page);

    page.finish2();
    AppHarness.waitFor(() -> player.getParent() == host);
  }

  /** When the app goes to the background, the wardrobe's mask covers the paused avatar. */
  @Test
  public void pausedWardrobeIsMasked() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AvatarWardrobePage.open(AppHarness.homeMap(activity));
    AvatarWardrobePage page = AppHarness.top(activity, AvatarWardrobePage.class);
    AppHarness.controller().pause();
    assertEquals(View.VISIBLE, page.getView().findViewById(R.id.iv_mask).getVisibility());
    AppHarness.controller().resume();
  }

  /**
   * An outfit gifted to me is noticed over the home map once my status syncs, and the
   * notice's tap opens the store on its history tab.
   */
  @Test
  public void giftedOutfitIsNoticed() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String agree = activity.getString(R.string.agree);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(agree));
    AppHarness.clickText(agree);

    BizSeed.giftOutfit(AppHarness.server(), AccountStore.getCurrentUserId(), "shoes_style00003_a_01_s1");
    // as the home map's start syncs it
    ServiceManager.getInstance(activity).settings.syncSettings();
    AppHarness.waitFor(() -> activity.findViewById(R.id.inapp_outfit_notif_view) != null && activity.findViewById(R.id.inapp_outfit_notif_view).isShown());
    assertTrue(AppHarness.visibleTexts().contains(activity.getString(R.string.gift_received)));

    View notice = activity.findViewById(R.id.inapp_outfit_notif_view);
    long now = SystemClock.uptimeMillis();
    notice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    notice.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof StorePage && activity.findTopLayerFragment().isResumed());
    assertEquals(1, ((StorePage) activity.findTopLayerFragment()).viewPager.getCurrentItem());
  }

  /** The face photo the wardrobe gets is kept only encrypted: no plain copy stays beside it. */
  @Test
  public void facePhotoIsKeptOnlyEncrypted() throws Exception {
    AppHarness.startAsGuest();
    File face = PhotoProcessor.saveEncryptedJpeg(Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565));
    assertTrue(face.length() > 0);
    assertFalse(PhotoProcessor.getPhotoFile(false).exists());
  }

  /** The avatar's files are ready only with the worn outfit's: one that can't be downloaded fails the check. */
  @Test
  public void undownloadedWornAccessoryFailsTheFileCheck() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AccessoryManager am = AccessoryManager.getInstance(activity);
    // the outfit the server keeps for me has come (none)
    AppHarness.waitFor(() -> am.getCurrentId() != null);
    am.setWearingAccessories(Lists.newArrayList("shoes_style00003_a_01_s1"), false);
    AtomicReference<Boolean> ready = new AtomicReference<>();
    am.checkNecessaryFiles(ready::set);
    AppHarness.waitFor(() -> ready.get() != null);
    assertFalse(ready.get());
  }

  /** Offline, exports queued behind a running one all finish, also after one whose animation can't be downloaded. */
  @Test
  public void exportsQueuedOfflineAllFinish() {
    TalratoActivity activity = AppHarness.startAsGuest();
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    AvatarExporter exporter = AvatarExporter.getInstance(activity);
    AtomicReference<AccessoryManager.UploadResult> kept = new AtomicReference<>(), missing = new AtomicReference<>(), next = new AtomicReference<>();
    // as exportUserAvatar does once the catalog is loaded
    exporter.exportAnimation("anim_00100", kept::set);
    exporter.exportAnimation("anim_00107", missing::set);
    exporter.exportAnimation("anim_00108", next::set);
    AppHarness.waitFor(() -> kept.get() != null && missing.get() != null && next.get() != null);
  }

  /**
   * Offline, the app reads the animation mapping it keeps: a section that can't be read is dropped,
   * the others stay, and the avatar database stays free for the app's next use.
   */
  @Test
  public void unreadableMappingSectionLeavesTheDatabaseFree() throws Exception {
    TalratoActivity first = AppHarness.startAsGuest();
    Files.write("{\"ptype\": {\"cafe\": [\"anim_00100\"]}, \"atype\": {\"park\": [\"anim_00044\", null]}}",
        FileUtils.getCacheFile(first, HashUtils.hash("res/anim/mapping.json")), StandardCharsets.UTF_8);
    shadowOf((ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    AccessoryManager am = AccessoryManager.getInstance(AppHarness.relaunch().get());

    AppHarness.waitFor(() -> !mappedAnimations(am, "cafe").isEmpty());
    // the unreadable section's import follows right after
    Thread.sleep(500);
    assertEquals(Collections.singletonList("anim_00100"), mappedAnimations(am, "cafe"));
  }

  /** The animations mapped to a place type, read off the main thread; a database held elsewhere fails it. */
  private static List<String> mappedAnimations(AccessoryManager am, String pType) {
    ExecutorService reader = Executors.newSingleThreadExecutor();
    try {
      return reader.submit(() -> am.queryAnimations(null, pType)).get(5, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError("the avatar database is held", e);
    } finally {
      reader.shutdown();
    }
  }
}
