package com.talrato.moment.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.Studio;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import standin.StoreView;

@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

  @After
  public void forgetMedia() {
    Studio.reset();
  }

  /** The home map's upload opens the publish page, which starts the capture screen on the gallery. */
  @Test
  public void uploadStartsPublishingOnTheGallery() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, 25.0330, 121.5654);

    CaptureActivity capture = Studio.openCapture(activity);
    assertEquals(CaptureActivity.REQUEST_GALLERY, capture.getRequestCode());
    assertTrue(activity.findTopLayerFragment() instanceof PublishPostPage);
  }

  /** A phone set to allow mock locations gets the unusual-location notice instead of the studio. */
  @Test
  public void mockLocationKeepsThePublishPageClosed() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, 25.0330, 121.5654);
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");

    AppHarness.view(activity, R.id.view_upload).performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Unusual location activity"));
    assertFalse(activity.findTopLayerFragment() instanceof PublishPostPage);
  }

  /**
   * The trimmed clip comes back to the publish page at the clip's place; its caption is
   * posted, the background queue transcodes and uploads it, and the server has the post. The
   * publish page of variant B first waits for the avatar exported at a named place, which the
   * place searches (Geo calls with a blank service in the source) can't give here; the post goes
   * as variant A does, switched as the engineering page switches it.
   */
  @Test
  public void composedPostIsPublished() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    MiscPrefs.getInstance(activity).setABTesting("A");
    VariantSwitch.applyVariant(false, "A");
    PublishPostPage page = capturedClip(activity);

    page.descriptionEditText.setText("Sunset at the pier #pier");
    AppHarness.view(activity, R.id.button_post).performClick();
    AppHarness.waitFor(() -> !Publisher.getInstance(activity).getAllTasks().isEmpty());
    PublishTask task = Publisher.getInstance(activity).getAllTasks().iterator().next();
    assertEquals("Sunset at the pier #pier", task.feed.description);

    AppHarness.waitFor(() -> StoreView.post(AppHarness.server(), task.feed.source.id) != null, 60_000);
    JSONObject post = StoreView.post(AppHarness.server(), task.feed.source.id);
    assertEquals("Sunset at the pier #pier", post.optString("desc"));
    assertEquals("pier", post.optJSONArray("tags").optString(0));
    assertTrue(AppHarness.server().getFile("pst", "vdo/" + task.feed.source.id + ".mp4") != null);
  }

  /** The clip's thumbnail opens its preview, whose save button stores a scaled copy. */
  @Test
  public void previewPlaysTheClipAndSavesIt() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    PublishPostPage page = capturedClip(activity);

    page.thumbnailImageView.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof VideoPreviewPage && activity.findTopLayerFragment().isResumed());
    AppHarness.view(activity, R.id.button_save).performClick();
    // the scaled copy is handed to the gallery's scanner once it is written
    AppHarness.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith(".mp4")), 60_000);
    File saved = new File(ShadowMediaScannerConnection.getSavedPaths().stream().filter(p -> p.endsWith(".mp4")).findFirst().get());
    assertEquals(120, VideoInfo.getVideoFrameCount(saved.getPath()));
  }

  /** With the trimmer's start moved to 1 s, the clip that comes back starts there (its first second is red, then blue). */
  @Test
  public void trimmedClipStartsAtTheTrimmersStart() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = Studio.galleryClip(activity, 25.0330, 121.5654);
    assertEquals(0, ffmpeg("-y", "-f", "lavfi", "-i", "color=red:size=360x640:rate=30:duration=1", "-f", "lavfi", "-i",
        "color=blue:size=360x640:rate=30:duration=3", "-filter_complex", "concat", "-pix_fmt", "yuv420p", "-sc_threshold", "0", clip.getPath()).waitFor());
    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture);
    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard && capture.getDashboard().isResumed());
    VideoTrimmer trimmer = capture.getDashboard().getView().findViewById(R.id.video_trimmer);
    AppHarness.waitFor(() -> trimmer.isShown() && trimmer.getEndFrame() > 0);
    ((VideoTrimmingDashboard) capture.getDashboard()).onRangeChanged(30, 120, true);
    Studio.trim(capture);

    MediaMetadata trimmed = Parcels.unwrap(shadowOf(capture).getResultIntent().getParcelableExtra("data"));
    byte[] firstPixel = ffmpeg("-i", trimmed.path, "-frames:v", "1", "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getInputStream().readAllBytes();
    assertTrue(Arrays.toString(firstPixel), (firstPixel[2] & 0xff) > 200 && (firstPixel[0] & 0xff) < 50);
  }

  private static Process ffmpeg(String... args) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error"));
    command.addAll(Arrays.asList(args));
    return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
  }

  /** A clip from the gallery, trimmed, back on the publish page that the home map's upload opened. */
  private static PublishPostPage capturedClip(TalratoActivity activity) throws Exception {
    Studio.galleryClip(activity, 25.0330, 121.5654);
    CaptureActivity capture = Studio.openCapture(activity);
    PublishPostPage page = (PublishPostPage) activity.findTopLayerFragment();
    Studio.pickFromGallery(capture);
    Studio.trim(capture);
    Studio.returnToPublish(activity, capture);
    AppHarness.waitFor(() -> page.thumbnail != null && page.feed.geo.hasValidPosition());
    return page;
  }
}
