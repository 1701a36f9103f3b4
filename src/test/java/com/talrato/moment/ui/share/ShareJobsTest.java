package com.talrato.moment.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.ui.geoinfo.GeoinfoJobsTest;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.HashUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.Seed;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

  /** A post's share button opens the share page; Copy link puts the post's share link on the clipboard. */
  @Test
  public void postShareCopiesThePostLink() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String ray = Seed.user(AppHarness.server(), "ray");
    String post = Seed.post(AppHarness.server(), ray, "plc-dock", "Dock 5", at.latitude, at.longitude);

    openPostShare(activity, post);
    String link = copyLink(activity);
    assertTrue(link, link.endsWith("?id=" + post + "&t=0"));
  }

  /** A profile's share opens the profile share page; Copy link copies the profile's link. */
  @Test
  public void profileShareCopiesTheProfileLink() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String kim = Seed.user(AppHarness.server(), "kim");
    ProfilePage.open(AppHarness.homeMap(activity), "kim");
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage && activity.findTopLayerFragment().isResumed());
    AppHarness.waitFor(() -> ((ProfilePage) activity.findTopLayerFragment()).getUser() != null);

    ((ProfilePage) activity.findTopLayerFragment()).openShare();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfileSharePage && activity.findTopLayerFragment().isResumed());
    assertTrue(copyLink(activity).endsWith("?id=" + kim + "&t=2"));
  }

  /** A post's place card shares the place: the location share page over a map of the place; Copy link copies the place's link. */
  @Test
  public void locationShareCopiesThePlaceLink() {
    TalratoActivity activity = AppHarness.startAsGuest();
    GeoinfoJobsTest.pick(GeoinfoJobsTest.placeCardOfPost(activity, "plc-square", "Town Square", 25.0340, 121.5640), 12);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof LocationSharePage && activity.findTopLayerFragment().isResumed());
    assertTrue(AppHarness.visibleTexts().contains("Town Square"));
    assertTrue(copyLink(activity).endsWith("?id=plc-square&t=1"));
  }

  /** Instagram on a post's share page shares the post's video under the watermark, with the video's sound. */
  @Test
  public void instagramShareKeepsTheVideoSound() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String ray = Seed.user(AppHarness.server(), "ray");
    String post = Seed.post(AppHarness.server(), ray, "plc-dock", "Dock 5", at.latitude, at.longitude);
    File clip = new File(activity.getCacheDir(), "sounding.mp4");
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=360x640:rate=30",
            "-f", "lavfi", "-i", "sine", "-t", "4", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
    assertEquals(0, ffmpeg.waitFor());
    AppHarness.server().putFile("vdo", "vdo/" + post + ".mp4", Files.readAllBytes(clip.toPath()), "video/mp4");
    ShadowMediaMetadataRetriever.addMetadata(FileUtils.cachedFile(post).getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
    ShadowMediaMetadataRetriever.addMetadata(FileUtils.cachedFile(post).getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
    PackageInfo instagram = new PackageInfo();
    instagram.packageName = "com.instagram.android";
    shadowOf(activity.getPackageManager()).installPackage(instagram);

    openPostShare(activity, post);
    tap(activity, "Instagram");

    AppHarness.waitFor(() -> {
      Intent started = shadowOf(activity).getNextStartedActivity();
      return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
    }, 60_000);
    File shared = FileUtils.cacheFile(HashUtils.hash("share:" + post), "mp4");
    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", shared.getPath()).start();
    String streams = new String(probe.getInputStream().readAllBytes());
    assertTrue(streams, streams.contains("video") && streams.contains("audio"));
  }

  /** Taps Copy link on the share page and returns what it put on the clipboard. */
  static String copyLink(TalratoActivity activity) {
    tap(activity, "Copy link");
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    AppHarness.waitFor(() -> clipboard.hasPrimaryClip());
    return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
  }

  /** Taps the grid cell of the top page that shows the label. */
  static void tap(TalratoActivity activity, String label) {
    AppHarness.waitFor(() -> AppHarness.find(activity.findTopLayerFragment().getView(), label) != null);
    View cell = AppHarness.find(activity.findTopLayerFragment().getView(), label);
    while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
    cell.performClick();
    // a row tap holds off further taps for a moment (ClickThrottle), which passes here
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  /** The post's share page, reached as a shared post link opens the post and its share button is tapped. */
  private static void openPostShare(TalratoActivity activity, String post) {
    AppHarness.controller().pause().stop();
    AppHarness.controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("moment://pst/" + post)));
    AppHarness.controller().restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof FeedPostPage && activity.findTopLayerFragment().isResumed());
    AppHarness.waitFor(() -> ((FeedPostPage) activity.findTopLayerFragment()).getCurrentFeed() != null);

    AppHarness.view(activity, R.id.button_share).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PostSharePage && activity.findTopLayerFragment().isResumed());
  }
}
