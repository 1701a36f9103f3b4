package com.talrato.moment.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.ui.publish.PublishPostPage;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

  @Before
  public void playableVideos() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
  }

  @After
  public void forgetMedia() {
    DeviceMedia.reset();
  }

  /** C3: the home map's upload opens the gallery; the video picked there goes to trimming. */
  @Test
  public void uploadPicksAVideoFromTheGallery() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = galleryClip(activity);

    CaptureActivity capture = openCapture(activity);
    GalleryActivity gallery = pickFromGallery(capture, clip);

    MediaFile picked = Parcels.unwrap(shadowOf(gallery).getResultIntent().getParcelableExtra("data"));
    assertEquals(clip.getPath(), picked.path);
    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard);
  }

  /** C4: the picked video is exported from the trimming screen and handed back to publishing. */
  @Test
  public void trimmingExportsThePickedVideo() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = galleryClip(activity);
    CaptureActivity capture = openCapture(activity);
    pickFromGallery(capture, clip);

    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard && capture.getDashboard().isResumed());
    VideoTrimmer trimmer = capture.getDashboard().getView().findViewById(R.id.video_trimmer);
    AppHarness.waitFor(() -> trimmer.isShown() && trimmer.getEndFrame() > 0);
    capture.getDashboard().getView().findViewById(R.id.button_next).performClick();

    AppHarness.waitFor(capture::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    MediaMetadata exported = Parcels.unwrap(shadowOf(capture).getResultIntent().getParcelableExtra("data"));
    File video = new File(shadowOf(capture).getResultIntent().getData().getPath());
    assertTrue(video.length() > 0);
    assertEquals(120, exported.range.end);
    assertEquals(120, VideoInfo.getVideoFrameCount(video.getPath()));
  }

  /** A four-second clip in the device's gallery, with the permissions the studio asks for granted. */
  static File galleryClip(TalratoActivity activity) throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File clip = DeviceMedia.clip(new File(activity.getExternalFilesDir(null), "DCIM/Camera"), "walk.mp4", 4);
    DeviceMedia.addVideo(7, clip, 4000);
    return clip;
  }

  /** The home map's upload button: the publish page opens and starts the capture screen. */
  static CaptureActivity openCapture(TalratoActivity activity) {
    AppHarness.view(activity, R.id.view_upload).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PublishPostPage);
    return Robolectric.buildActivity(CaptureActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
  }

  /** The capture screen's gallery: the clip's cell is tapped and its result goes back to capture. */
  static GalleryActivity pickFromGallery(CaptureActivity capture, File clip) throws Exception {
    Intent toGallery = shadowOf(capture).getNextStartedActivityForResult().intent;
    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
    scanned(gallery);
    RecyclerView cells = gallery.findViewById(R.id.listview);
    // the record tile comes first, then the clip
    AppHarness.waitFor(() -> cells.getAdapter().getItemCount() == 2 && cells.findViewHolderForAdapterPosition(1) != null);
    cells.findViewHolderForAdapterPosition(1).itemView.performClick();
    AppHarness.waitFor(gallery::isFinishing);
    shadowOf(capture).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    return gallery;
  }

  /**
   * The device's media scanner reports the scan done; Robolectric's only records the paths, so the
   * gallery's folder load runs as the scanner's callback would run it.
   */
  private static void scanned(GalleryActivity gallery) throws Exception {
    Method load = GalleryActivity.class.getDeclaredMethod("loadFolders", List.class, boolean.class);
    load.setAccessible(true);
    load.invoke(gallery, Arrays.asList("video/mp4", "video/3gpp", "video/quicktime"), true);
  }
}
