package com.talrato.moment.ui.capture;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.publish.PublishPostPage;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: the studio's steps as a user takes them from the home map's upload button (the
 * publish page, the capture screen, the gallery, trimming), over the device's media (DeviceMedia).
 */
public final class Studio {
  private Studio() {}

  /**
   * A four-second clip in the device's gallery, taken at the given place (its location tag, as
   * the media retriever reads it), with the permissions the studio asks for granted.
   */
  public static File galleryClip(TalratoActivity activity, double lat, double lng) throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    File clip = DeviceMedia.clip(new File(activity.getExternalFilesDir(null), "DCIM/Camera"), "walk.mp4", 4);
    DeviceMedia.addVideo(7, clip, 4000);
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION,
        String.format(java.util.Locale.ENGLISH, "%+.4f%+.4f/", lat, lng));
    return clip;
  }

  /** The home map's upload button: the publish page opens and starts the capture screen. */
  public static CaptureActivity openCapture(TalratoActivity activity) {
    AppHarness.view(activity, R.id.view_upload).performClick();
    return captureOf(activity);
  }

  /** The capture screen that the publish page, now on top, started. */
  private static CaptureActivity captureOf(TalratoActivity activity) {
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PublishPostPage);
    return Robolectric.buildActivity(CaptureActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
  }

  /** The capture screen's gallery: the clip's cell is tapped and its result goes back to capture. */
  public static GalleryActivity pickFromGallery(CaptureActivity capture) throws Exception {
    // the record tile comes first, then the clip
    return pickFromGallery(capture, 1);
  }

  /** The same with the gallery's cell at this position (once the gallery has it). */
  public static GalleryActivity pickFromGallery(CaptureActivity capture, int cell) throws Exception {
    Intent toGallery = shadowOf(capture).getNextStartedActivityForResult().intent;
    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
    scanned(gallery);
    RecyclerView cells = gallery.findViewById(R.id.listview);
    AppHarness.waitFor(() -> cells.getAdapter().getItemCount() > cell && cells.findViewHolderForAdapterPosition(cell) != null);
    cells.findViewHolderForAdapterPosition(cell).itemView.performClick();
    AppHarness.waitFor(gallery::isFinishing);
    shadowOf(capture).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    return gallery;
  }

  /** Trimming's next button once the trimmer is ready; the capture screen finishes with the clip. */
  public static void trim(CaptureActivity capture) {
    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard && capture.getDashboard().isResumed());
    VideoTrimmer trimmer = capture.getDashboard().getView().findViewById(R.id.video_trimmer);
    AppHarness.waitFor(() -> trimmer.isShown() && trimmer.getEndFrame() > 0);
    capture.getDashboard().getView().findViewById(R.id.button_next).performClick();
    AppHarness.waitFor(capture::isFinishing);
  }

  /** The capture screen's result goes back to the publish page that started it. */
  public static void returnToPublish(TalratoActivity activity, CaptureActivity capture) {
    shadowOf(activity).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
  }

  public static void reset() {
    DeviceMedia.reset();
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
