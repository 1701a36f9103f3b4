package com.talrato.moment.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.talrato.moment.AppHarness;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.util.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Files go up to the buckets and come down from their CDN URLs; the video cache is trimmed. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

  /** A cover the user uploads comes down again from the URL the app shows covers from. */
  @Test
  public void uploadedCoverComesBackFromItsUrl() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    byte[] cover = { 1, 2, 3, 4, 5 };
    File local = UserUtils.getCoverFile(me);
    Files.write(local.toPath(), cover);
    AtomicBoolean uploaded = new AtomicBoolean(), downloaded = new AtomicBoolean();
    UserUtils.fetchCoverFile(activity, me, new TransferListener<BucketRequest>() {
      @Override public void onSuccess(BucketRequest request) {
        uploaded.set(true);
      }
    });
    AppHarness.waitFor(uploaded::get);

    File back = FileUtils.getFile(activity, "cover-back.jpg");
    DownloadManager.getInstance(activity).download("photo", UserUtils.getCoverUrl(me), back, new TransferListener<DownloadRequest>() {
      @Override public void onSuccess(DownloadRequest request) {
        downloaded.set(true);
      }
    });
    AppHarness.waitFor(downloaded::get);
    assertArrayEquals(cover, Files.readAllBytes(back.toPath()));
  }

  /** A cover upload whose file isn't there yet is told it failed, and the cover goes up once it is there. */
  @Test
  public void coverUploadWithoutItsFileFailsAndGoesUpOnceItIsThere() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    File local = UserUtils.getCoverFile(me);
    local.delete();
    AtomicBoolean failed = new AtomicBoolean(), uploaded = new AtomicBoolean();
    TransferListener<BucketRequest> listener = new TransferListener<BucketRequest>() {
      @Override public void onSuccess(BucketRequest request) {
        uploaded.set(true);
      }

      @Override public void onFailure(BucketRequest request, int code) {
        failed.set(true);
      }
    };
    UserUtils.fetchCoverFile(activity, me, listener);
    AppHarness.waitFor(failed::get);

    Files.write(local.toPath(), new byte[] { 1, 2, 3 });
    UserUtils.fetchCoverFile(activity, me, listener);
    AppHarness.waitFor(uploaded::get);
  }

  /** Leaving the app drops cached videos a day old and keeps newer ones. */
  @Test
  public void leavingTheAppTrimsDayOldVideos() throws Exception {
    AppHarness.startAsGuest();
    File old = new File(FileUtils.getVideoCacheDir(), "p1.mp4"), recent = new File(FileUtils.getVideoCacheDir(), "p2.mp4");
    Files.write(old.toPath(), new byte[16]);
    Files.write(recent.toPath(), new byte[16]);
    old.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
    recent.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23));

    AppHarness.controller().pause().stop();
    AppHarness.waitFor(() -> !old.exists());
    assertTrue(recent.exists());
  }
}
