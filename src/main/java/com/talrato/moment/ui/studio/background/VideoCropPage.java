/*
 * Lets the user pick a time range and a 640x480 window of a video, then produces that clip and
 * returns its path. setContentView2 reads the duration and hands it to the range controller. The
 * preview player's onPrepared sizes a 4:3 preview and fits the video over it. Touch drags pan the
 * video along its longer side. On confirm, a background task chains three processor calls (trim,
 * scale, crop), each starting from the previous one's output. The result is copied to the gallery
 * and returned as the fragment result. The current processor task is kept so the loading dialog's
 * cancel can stop it.
 */
package com.talrato.moment.ui.studio.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.framework.unity.UnityImageLoader;
import com.talrato.moment.model.VideoInfo;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.DebugConfig;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.LoadingProgressDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.TextureVideoView;
import com.talrato.moment.widget.VideoCropController;

public class VideoCropPage extends LayerFragment {

  static final String TAG37 = VideoCropPage.class.getSimpleName();

  @BindView(R.id.video_crop_controller) VideoCropController mVideoController;

  @BindView(R.id.background_reframe_preview) TextureVideoView mPreview;

  @BindView(R.id.background_volumn_check) CheckBox mVolumnBtn;
  
  private String videoPath;

  private String cacheDir;

  /**
   * These hold milliseconds, as set by seekToRange; until the controller reports a range, playback
   * runs from 0 to 8000.
   */
  private int cropStartFrame, cropEndFrame = 8000;

  private float lastTouchY, lastTouchX;

  /**
   * videoWidth and videoHeight come from the prepared player in fitPreview; scaledWidth and
   * scaledHeight are the output size chosen in scaleVideo and are read later by cropScaled.
   */
  private int videoWidth, videoHeight, scaledWidth, scaledHeight;

  /**
   * The on-screen size of the fitted video, used to limit dragging so the video always covers the
   * preview.
   */
  private float visibleWidth;
  private float visibleHeight;

  private int previewWidth;

  private int previewHeight;

  private int videoDuration;

  /**
   * Set by fitPreview to the axis the user can drag along; cropScaled and the touch listener both
   * branch on it.
   */
  private MoveState moveState;

  private LoadingProgressDialog loadingDialog;

  @Override
  protected void setContentView2(ViewGroup content, Bundle state) {
    inflateView(R.layout.background_reframe_video_page, content, false);

    ScreenUtil.enterFullScreen(getActivity());

    videoPath = getArguments().getString("path", "");
    cacheDir = FileUtils.getOutputFile().getPath();

    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    mmr.setDataSource(videoPath);
    // The duration metadata is in milliseconds, so a 10000 ms clip gives 10000 * 30 / 1000 = 300
    // frames for the controller.
    videoDuration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    try { mmr.release(); } catch (Exception ignored) { }
    // duration in frames at 30 fps
    VideoInfo info = new VideoInfo(videoPath, videoDuration * 30 / 1000);
    mVideoController.setSource(info);

    setupPreview(videoPath);

    LoadingDialog.hide();
  }

  /**
   * onPrepared is set before setVideoPath so the prepare callback is in place when loading starts.
   */
  private void setupPreview(String videoPath) {
    mVideoController.setOnCropChangeListener(cropChangeListener);
    mPreview.setVideoCropController(mVideoController);
    mPreview.setOnPreparedListener(this::onPrepared);
    mPreview.setOnTouchListener(touchListener);
    mPreview.setVideoPath(videoPath);
  }

  /**
   * The preview is sized and transformed only here, because the video's dimensions are known only
   * once the player is prepared.
   */
  private void onPrepared(MediaPlayer player) {
    sizePreview();
    mPreview.setPlayRange(cropStartFrame, cropEndFrame);
    mPreview.seekTo(cropStartFrame);
    player.setLooping(true);
    mPreview.start();
  }

  /**
   * Stays false until the first sizePreview, so onResume reloads the video only after the preview
   * has been prepared once.
   */
  private boolean needsReload;

  @Override
  public void onResume() {
    super.onResume();
    if (needsReload) {
      setupPreview(videoPath);
    }
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();

    getToolbar().setTitle(R.string.crop_video).setIconState(MaterialMenuDrawable.IconState.ARROW)
        .setOnIconClickListener(this::onNavigationIconClick)
        .setBackgroundColor(getColorSafe(R.color.primary));
  }

  private void onNavigationIconClick(View view) {
    onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing leaves the preview reloadable; onResume calls setupPreview again once needsReload is
    // set.
    mPreview.pause();
  }

  /**
   * Full screen is left before finishing so the host activity is not left in full-screen mode; the
   * back press is always consumed.
   */
  @Override
  public boolean onBackPressed() {
    if (ScreenUtil.isFullScreen())
      ScreenUtil.exitFullScreen(getActivity());
    finishFragment(Activity.RESULT_CANCELED);
    return true;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.confirm, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_confirm)
      startCrop();
    return super.onOptionsItemSelected(item);
  }

  /**
   * The preview is paused and a progress dialog shown before the background task starts. The
   * dialog's cancel listener is the only path that resumes playback if the user aborts.
   */
  private void startCrop() {
    mPreview.pause();
    loadingDialog = new LoadingProgressDialog(getActivity());
    loadingDialog.show();
    loadingDialog.setOnCancelListener(this::onCancelled);

    new ContextAsyncTask<String, Integer, String, Activity>(getActivity()) {
      @Override
      protected String runInBackground(final Activity activity, String... params) {
        cropVideo(activity, videoPath);
        return null;
      }
    }.execute();
  }

  /**
   * processTask points at whichever stage is running, since each stage replaces it, so cancel
   * stops the current stage only.
   */
  private void onCancelled(DialogInterface di) {
    if (processTask != null)
      UnityImageLoader.getInstance().cancel(processTask);
    mPreview.start();
  }

  private UnityImageLoader.Task processTask = null;

  /**
   * Each value is the dialog percentage reached at the end of that stage; progressFor uses the
   * previous constant as the stage's start.
   */
  enum ReframeState {
    INITIAL(0),
    SCALE(60),
    SCROP(100);

    private int value;
    
    private ReframeState(int value) {
      this.value = value;
    }
    
    public int getValue() {
      return this.value;
    }
  }

  enum MoveState {
    MOVE_X,
    MOVE_Y
  }

  /**
   * Trims between the controller's start and end into a temporary mp4. On success it goes on to
   * scaling; on failure it just dismisses the dialog.
   */
  private void cropVideo(final Activity activity, final String videoPath) {
    processTask = UnityImageLoader.getInstance().trim(videoPath, FileUtils.createTempFile("mp4").getPath(), mVideoController.getStart(), mVideoController.getEnd(), false, new UnityImageLoader.VideoProcessorListener() {

      @Override
      public void onFinish(boolean success, String resultPath) {
        if (success) {
          scaleVideo(activity, resultPath);
        } else if (loadingDialog != null) {
          runWhenAdded(loadingDialog::dismiss);
        }
      }
    });
  }

  /**
   * Example: 1920x1080 gives a ratio of about 1.78, above 640/480, so the height is fixed at 480,
   * scaledWidth = 480 * 1920 / 1080 = 853, and the width is passed as -1.
   */
  private void scaleVideo(final Activity activity, final String videoPath) {
    float ratio = (float) videoWidth / videoHeight;

    // -1 lets the scaler keep the aspect ratio on that side
    int w = 640, h = 480;
    if (ratio > aspectRatio) {
      scaledHeight = 480;
      scaledWidth = (int) ((float) (scaledHeight * videoWidth) / videoHeight);
      w = -1;
    }
    else {
      scaledWidth = 640;
      scaledHeight = (int) ((float) (scaledWidth * videoHeight) / videoWidth);
      h = -1;
    }

    // videoWidth and videoHeight here are the values fitPreview read from the player, so the
    // player must have been prepared before confirm.
    processTask = UnityImageLoader.getInstance().scale(videoPath, FileUtils.createTempFile("mp4").getPath(), w, h, new UnityImageLoader.VideoProcessorListener() {

      @Override
      public void onProgress(int progress) {
        if (loadingDialog != null)
          loadingDialog.updateProgress(progressFor(ReframeState.SCALE, progress));
      }

      @Override
      public void onFinish(boolean success, String resultPath) {
        Logger2.info("onFinish", "Success : " + success + "  Path : " + resultPath);
        // A dialog that is no longer showing means the user cancelled, so the result is ignored
        // and the trimmed file is kept; otherwise the trimmed intermediate is deleted before the
        // next step.
        if ((loadingDialog == null || loadingDialog.isShowing()) && activity != null) {
          FileUtils.deletePath(videoPath);
          if (success)
            cropScaled(activity, resultPath);
          else if (loadingDialog != null)
            runWhenAdded(loadingDialog::dismiss);
        }
      }
    });
  }

  /**
   * Turns the preview's current pan into a pixel offset in the scaled video, so the 640x480 crop
   * matches what the user framed on screen.
   */
  private void cropScaled(final Activity activity, final String videoPath) {
    float[] values = new float[9];
    Matrix m = new Matrix();
    mPreview.getTransform(m);
    float scale;
    // map the preview transform back to the scaled video's pixels
    switch (moveState) {
      case MOVE_X:
        scale = (float) mPreview.getHeight() / scaledHeight;
        // Example: a 810 px high preview over a 480 px scaled height gives a scale of 1.6875; a
        // pan of -180 px maps to about -106, so the crop starts 106 px in.
        m.postScale(1 / scale, 1 / scale);
        break;
      case MOVE_Y:
        scale = (float) mPreview.getWidth() / scaledWidth;
        m.postScale(1 / scale, 1 / scale);
        break;
      default:
        break;
    }

    m.getValues(values);

    final int offsetX = (int) values[Matrix.MTRANS_X];
    final int offsetY = (int) values[Matrix.MTRANS_Y];

    // The offsets are negated because the preview translation is negative when the video is moved
    // left or up. The output goes into cacheDir, and the volume checkbox state is passed inverted.
    processTask = UnityImageLoader.getInstance().crop(videoPath, cacheDir, -offsetX, -offsetY, 640, 480, !mVolumnBtn.isChecked(), new UnityImageLoader.VideoProcessorListener() {

      @Override
      public void onProgress(int progress) {
        if (loadingDialog != null)
          loadingDialog.updateProgress(progressFor(ReframeState.SCROP, progress));
      }

      @Override
      public void onFinish(boolean success, String resultPath) {
        Logger2.info("onFinish", "Success : " + success + "  Path : " + resultPath);
        if ((loadingDialog == null || loadingDialog.isShowing()) && activity != null) {
          if (loadingDialog != null)
            runWhenAdded(loadingDialog::dismiss);
          if (success)
            saveToGallery(resultPath);
        }
      }
    });
  }

  /**
   * Maps a stage's 0..100 progress onto its share of the dialog. For example, SCALE at 50 gives 0
   * + 60 * 50 / 100 = 30, and SCROP at 50 gives 60 + 40 * 50 / 100 = 80.
   */
  private int progressFor(ReframeState current, int progress) {
    ReframeState last = ReframeState.values()[current.ordinal() - 1];
    int subPage = (int)((float) (current.getValue() - last.getValue()) * progress / 100f);
    
    return last.getValue() + subPage;
  }

  /**
   * The cropped file's path, not the gallery copy's path, is what finishWithPath later returns.
   */
  private void saveToGallery(String resultPath) {
    LoadingDialog.show(getContext(), 0);
    BitmapUtil.copyFile(getContext(), resultPath, FileUtils.getGalleryFile(resultPath), result -> onSaveResult(resultPath, result));
  }

  /**
   * A failed copy only hides the loading dialog and leaves the page open, with no path returned.
   */
  private void onSaveResult(String resultPath, Boolean result) {
    if (!result) {
      runWhenAdded(LoadingDialog::hide);
      return;
    }
    runWhenAdded(() -> finishWithPath(resultPath));
  }
  
  private void finishWithPath(String videoPath) {
    LoadingDialog.hide();
    Bundle bundle = new Bundle();
    bundle.putString("path", videoPath);
    if (ScreenUtil.isFullScreen())
      ScreenUtil.exitFullScreen(getActivity());
    finishWithResult(Activity.RESULT_OK, bundle);
  }

  /**
   * The preview takes the full screen width at a 4:3 height, for example 1080 wide gives 1080 *
   * 480 / 640 = 810 high.
   */
  private void sizePreview() {
    previewWidth = ScreenUtil.getScreenWidth();
    previewHeight = (int) (previewWidth * 480.0 / 640);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();

    lp.width = previewWidth;
    lp.height = previewHeight;
    mPreview.setLayoutParams(lp);
    fitPreview(previewWidth, previewHeight);
    needsReload = true;
  }

  private Point point;
  private float aspectRatio = 640.f / 480;
  private Matrix baseMatrix;
  /**
   * The texture view stretches the video to the view, so the first scale by video size over view
   * size restores the video's own proportions around the centre. The second scale then fits it to
   * the preview.
   */
  private void fitPreview(int previewWidth, int previewHeight) {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    mmr.setDataSource(videoPath);
    videoDuration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    try { mmr.release(); } catch (Exception ignored) { }
    videoWidth = mPreview.getVideoWidth();
    videoHeight = mPreview.getVideoHeight();
    float ratio = (float) videoWidth / videoHeight;
    Matrix m = new Matrix();
    point = new Point(previewWidth >> 1, previewHeight >> 1);
    mPreview.getTransform(m);
    DebugConfig.isDebug();
    m.reset();

    m.postScale((float)videoWidth/previewWidth, (float)videoHeight/previewHeight, point.x, point.y);
    baseMatrix = new Matrix(m);

    // fill the preview on the short side; the long side can then be dragged
    if (ratio > aspectRatio) {
      // Example: a 1920x1080 video in a 1080x810 preview scales by 0.75, so it is 1440 wide;
      // centred, its left edge sits at -180, and dragging is limited between -360 and 0.
      moveState = MoveState.MOVE_X;
      float scale = (float) previewHeight / videoHeight;
      m.postScale(scale, scale, point.x, point.y);
      visibleWidth = videoWidth * scale;
      visibleHeight = previewHeight;
    }
    else {
      moveState = MoveState.MOVE_Y;
      float scale = (float) previewWidth / videoWidth;
      m.postScale(scale, scale, point.x, point.y);
      visibleWidth = previewWidth;
      visibleHeight = videoHeight * scale;
    }

    mPreview.setTransform(m);
  }

  private final VideoCropController.CropChangeListener cropChangeListener = this::seekToRange;

  /**
   * start and end are frame counts at 30 fps, turned into milliseconds; for example frame 90
   * becomes 3000 ms.
   */
  private void seekToRange(int start, int end, boolean isDrag) {
    mPreview.setDragging(isDrag);
    cropStartFrame = start * 1000 / 30;
    cropEndFrame = end * 1000 / 30;

    Logger2.debug(TAG37, "start : " + start + "   end : " + end);

    if (isDrag) {
      mPreview.setPlayRange(cropStartFrame, cropEndFrame);
      mPreview.seekTo(cropStartFrame);
    }
    else {
      mPreview.seekTo(cropStartFrame);
      mPreview.setPlayRange(cropStartFrame, cropEndFrame);
    }
  }

  /**
   * ACTION_DOWN records the starting point; each ACTION_MOVE pans the transform by the movement
   * since the last event. Returning true keeps the gesture with this view.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchY = event.getY();
          lastTouchX = event.getX();

          break;
        case MotionEvent.ACTION_MOVE:
          float disX = 0, disY = 0;
          Matrix m = new Matrix();
          mPreview.getTransform(m);
          Logger2.debug("TAG", m.toString());
          float[] values = new float[9];
          m.getValues(values);

          // keep the video covering the preview while dragging
          switch (moveState) {
            case MOVE_X:
              disX = event.getX() - lastTouchX;

              // The two checks clamp the new translation to the range from previewWidth -
              // visibleWidth up to 0, so no empty strip appears at either edge.
              if (values[Matrix.MTRANS_X] + disX > 0)
                disX = -values[Matrix.MTRANS_X];
              if (values[Matrix.MTRANS_X] + disX < previewWidth - visibleWidth)
                disX = previewWidth - visibleWidth - values[Matrix.MTRANS_X];

              Logger2.debug("TAG", "disX = " + disX);

              m.postTranslate(disX, 0);
              // The pan is also added to point, the centre used by fitPreview's scaling.
              point.set((int) disX + point.x, point.y);
              break;
            case MOVE_Y:
              disY = event.getY() - lastTouchY;

              if (values[Matrix.MTRANS_Y] + disY > 0)
                disY = -values[Matrix.MTRANS_Y];
              if (values[Matrix.MTRANS_Y] + disY < previewHeight - visibleHeight)
                disY = previewHeight - visibleHeight - values[Matrix.MTRANS_Y];

              Logger2.debug("TAG", "disY = " + disY);

              m.postTranslate(0, disY);
              point.set(point.x, (int) disY + point.y);
              break;
          }
          // Updating the last position after every move makes each step relative, so clamping at
          // an edge does not add up as hidden drag distance.
          lastTouchY = event.getY();
          lastTouchX = event.getX();

          mPreview.setTransform(m);
          break;
      }

      return true;
    }
  };

}
