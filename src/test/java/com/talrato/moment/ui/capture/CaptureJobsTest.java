package com.talrato.moment.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.ui.capture.service.CaptureUploadService;
import com.talrato.moment.ui.capture.dashboard.BaseCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.NormalCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.widget.videotrimmer.VideoTrimmer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

  @After
  public void forgetMedia() {
    Studio.reset();
  }

  /** The home map's upload opens the gallery; the video picked there goes to trimming. */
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

  /** The picked video is exported from the trimming screen and handed back to publishing. */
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

  /**
   * A clip taken south of the equator keeps its place from the gallery to publishing, and the
   * trimmed clip's metadata comes through the parcel that carries the result to the publish page.
   */
  @Test
  public void trimmedVideoKeepsItsPlaceAndRange() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, -33.8688, 151.2093);
    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture);

    Studio.trim(capture);
    Parcel parcel = Parcel.obtain();
    shadowOf(capture).getResultIntent().writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    MediaMetadata delivered = Parcels.unwrap(Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("data"));
    parcel.recycle();
    assertEquals(120, delivered.range.end);
    assertEquals(-33.8688, delivered.location.latitude, 1e-4);
    assertEquals(151.2093, delivered.location.longitude, 1e-4);
  }

  /**
   * A gallery clip in HEVC, as many phones record, can't be stream-copied by trimming's first cut;
   * the user is told the video isn't supported and stays on the trimming screen.
   */
  @Test
  public void hevcClipIsToldUnsupported() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = Studio.galleryClip(activity, 25.0330, 121.5654);
    File hevc = new File(clip.getParent(), "hevc.mp4");
    assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", clip.getPath(), "-c:v", "libx265", hevc.getPath())
        .redirectErrorStream(true).start().waitFor());
    assertTrue(hevc.renameTo(clip));
    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture);

    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard && capture.getDashboard().isResumed());
    VideoTrimmer trimmer = capture.getDashboard().getView().findViewById(R.id.video_trimmer);
    AppHarness.waitFor(() -> trimmer.isShown() && trimmer.getEndFrame() > 0);
    capture.getDashboard().getView().findViewById(R.id.button_next).performClick();
    AppHarness.waitFor(() -> activity.getString(R.string.video_not_support).equals(ShadowToast.getTextOfLatestToast()), 30_000);
    assertFalse(capture.isFinishing());
  }

  /** Trimming's next button tapped while the picked video still loads leaves the screen open. */
  @Test
  public void nextBeforeTheTrimmerIsReadyKeepsTrimming() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, 25.0330, 121.5654);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, -1)); // a player that is still preparing
    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture);

    AppHarness.waitFor(() -> capture.getDashboard() instanceof VideoTrimmingDashboard && capture.getDashboard().isResumed());
    capture.getDashboard().getView().findViewById(R.id.button_next).performClick();
    assertFalse(capture.isFinishing());
  }

  /**
   * A gallery video chosen from my headshot's menu is trimmed, and the capture upload
   * service puts it and its first frame up as my headshot.
   */
  @Test
  public void headshotFromTheGalleryIsUploaded() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    Studio.galleryClip(activity, 25.0330, 121.5654);
    String me = AccountStore.getCurrentUser().id;
    AppHarness.view(activity, R.id.iv_profile).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage
        && activity.findTopLayerFragment().getView().findViewById(R.id.profile_photo_layout) != null);
    AppHarness.view(activity, R.id.profile_photo_layout).performClick();
    String upload = activity.getString(R.string.profile_menu_upload_a_video_or_photo);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(upload));
    ListView menu = AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (upload.equals(menu.getAdapter().getItem(i))) menu.performItemClick(menu.getChildAt(i), i, i);
    }
    Intent started;
    do {
      started = shadowOf(activity).getNextStartedActivity();
    } while (!CaptureActivity.class.getName().equals(started.getComponent().getClassName()));
    CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    Studio.pickFromGallery(capture, 0); // a headshot's gallery has no record tile
    Studio.trim(capture);

    // the export trims, scales and crops the clip to the mask after the capture screen closes
    AtomicReference<Intent> service = new AtomicReference<>();
    AppHarness.waitFor(() -> {
      Intent next = shadowOf(activity.getApplication()).getNextStartedService();
      if (next != null && CaptureUploadService.class.getName().equals(next.getComponent().getClassName())) service.set(next);
      return service.get() != null;
    }, 60_000);
    Robolectric.buildService(CaptureUploadService.class, service.get()).create().startCommand(0, 1);
    AppHarness.waitFor(() -> AppHarness.server().getFile("usr", "headshot/" + me + ".mp4") != null
        && AppHarness.server().getFile("usr", "headshot/" + me + ".jpg") != null, 30_000);
  }

  /** A headshot whose video is gone before its upload leaves the next headshot free to go up. */
  @Test
  public void headshotAfterAGoneVideoIsUploaded() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    File clip = Studio.galleryClip(activity, 25.0330, 121.5654);
    String me = AccountStore.getCurrentUser().id;
    AtomicReference<Intent> shown = new AtomicReference<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { shown.set(intent); }
    };
    LocalBroadcasts.register(activity, receiver, "com.talrato.moment.InvalidateProfileHeadshot");
    for (File video : new File[] {new File(clip.getParent(), "gone.mp4"), clip}) {
      Intent upload = new Intent().putExtra("BUNDLE_KEY_CAPTURETYPE", 4097)
          .putExtra("data", Parcels.wrap(new MediaMetadata("gallery", video.getPath())));
      Robolectric.buildService(CaptureUploadService.class, upload).create().startCommand(0, 1);
    }
    // the upload's end is heard, as my profile hears it
    AppHarness.waitFor(() -> AppHarness.server().getFile("usr", "headshot/" + me + ".mp4") != null && shown.get() != null, 30_000);
    LocalBroadcasts.unregister(activity, receiver);
  }

  /**
   * The gallery's record tile opens the camera dashboard; the camera previews on the screen's
   * surface, a tap at the preview's corner focuses there within the camera's area, and the record
   * button records past the minimum length. Robolectric's camera and recorder make no video, so
   * the job is followed as far as the recording.
   */
  @Test
  public void recordTileOpensTheCameraAndRecords() throws Exception {
    CaptureActivity capture = openCameraFromTheRecordTile(AppHarness.startAsGuest());
    View dashboard = capture.getDashboard().getView();
    TextureView texture = dashboard.findViewById(R.id.texture_view);
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());

    // a camera that takes a focus area, and a tap at the preview's bottom right corner
    Field controller = BaseCameraDashboard.class.getDeclaredField("cameraController");
    controller.setAccessible(true);
    Camera.Parameters parameters = ((CameraController) controller.get(capture.getDashboard())).getParameters();
    shadowOf(parameters).setMaxNumFocusAreas(1);
    View preview = dashboard.findViewById(R.id.dashboard);
    float x = preview.getWidth() - 1, y = preview.getHeight() - 1;
    texture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    texture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    assertEquals(new Rect(700, 700, 1000, 1000), parameters.getFocusAreas().get(0).rect);

    View record = dashboard.findViewById(R.id.button_record);
    record.performClick();
    AppHarness.waitFor(() -> !record.isClickable());
    // the recording's timer, which runs once the recorder has started, gives the button back
    // when the clip reaches its minimum length
    AppHarness.waitFor(record::isClickable, 15_000);
  }

  /**
   * A recording whose file can't be copied for trimming (Robolectric's recorder writes none) is
   * told to the user, and the record button is ready for another take.
   */
  @Test
  public void recordingThatCantBeSavedIsTold() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    CaptureActivity capture = openCameraFromTheRecordTile(activity);
    View dashboard = capture.getDashboard().getView();
    dashboard.findViewById(R.id.button_flash).performClick(); // flash from auto to off, so the take runs without the torch

    View record = dashboard.findViewById(R.id.button_record);
    record.performClick();
    AppHarness.waitFor(() -> !record.isClickable());
    AppHarness.waitFor(record::isClickable, 15_000);
    record.performClick();
    AppHarness.waitFor(() -> activity.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()), 15_000);
    assertEquals(0, ((ProgressBar) record.findViewById(R.id.progress_bar)).getProgress());
    assertFalse(capture.isFinishing());
  }

  /** The gallery's record tile opened on a phone with a back camera, previewing on the screen's surface. */
  private static CaptureActivity openCameraFromTheRecordTile(TalratoActivity activity) throws Exception {
    Studio.galleryClip(activity, 25.0330, 121.5654);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    // the phone's camcorder profile, which the recorder's settings start from
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 10_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128_000, 44_100, 2));

    CaptureActivity capture = Studio.openCapture(activity);
    Studio.pickFromGallery(capture, 0); // the record tile
    AppHarness.waitFor(() -> capture.getDashboard() instanceof NormalCameraDashboard && capture.getDashboard().isResumed());
    TextureView texture = capture.getDashboard().getView().findViewById(R.id.texture_view);
    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
    AppHarness.waitFor(() -> capture.maskView.getVisibility() == View.GONE);
    return capture;
  }
}
