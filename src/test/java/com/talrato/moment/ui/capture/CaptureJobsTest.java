package com.talrato.moment.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talrato.moment.AppHarness;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.util.VideoInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

  @After
  public void forgetMedia() {
    Studio.reset();
  }

  /** C3: the home map's upload opens the gallery; the video picked there goes to trimming. */
  @Test
  public void uploadPicksAVideoFromTheGallery() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = Studio.galleryClip(activity, 25.0330, 121.5654);

    CaptureActivity capture = Studio.openCapture(activity);
    GalleryActivity gallery = Studio.pickFromGallery(capture);

    MediaFile picked = Parcels.unwrap(shadowOf(gallery).getResultIntent().getParcelableExtra("data"));
    assertEquals(clip.getPath(), picked.path);
    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard);
  }

  /** C4: the picked video is exported from the trimming screen and handed back to publishing. */
  @Test
  public void trimmingExportsThePickedVideo() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, 25.0330, 121.5654);
    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture);

    Studio.trim(capture);
    assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    MediaMetadata exported = Parcels.unwrap(shadowOf(capture).getResultIntent().getParcelableExtra("data"));
    File video = new File(shadowOf(capture).getResultIntent().getData().getPath());
    assertTrue(video.length() > 0);
    assertEquals(120, exported.range.end);
    assertEquals(120, VideoInfo.getVideoFrameCount(video.getPath()));
  }
}
