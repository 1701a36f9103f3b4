/*
 * Camera screen that captures one face photo for a chosen emotion. Face and emotion ids come from
 * the arguments, and the emotion id picks the title text and hint image. onStart opens the
 * preview, sizes the controls and registers the photo receiver; onStop stops and closes the
 * camera. A photo reaches processPhoto either from a capture or from an album pick (request 1984).
 * processPhoto scales it to screen width, saves it to a temp file and opens the preview screen,
 * adding the path to the same arguments bundle. The busy flag keeps a second takePicture from
 * starting until processPhoto clears it.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoCamera;
import com.talrato.moment.base.TalratoCamera.FlashMode;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.comp.arcmenu.RayMenu;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.util.FragmentHelper;

import java.io.File;
import java.io.IOException;

public class FaceCameraFragment extends TalratoFragment {
  public static final String TAG = FaceCameraFragment.class.getSimpleName();

  private String faceId;
  private int emotionId;

  TalratoCamera camera;
  TalratoTitleBar titleBar;
  /**
   * Set in capture before takePicture and cleared only in processPhoto. While it is true, further
   * capture taps only show the mask.
   */
  boolean busy;  
  String pendingPath;
  MediaScannerConnection mediaScanner;

  MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScanClient(this);
  
  private BroadcastReceiver photoReceiver = new PhotoFilterReceiver(this);

  /**
   * Index 0 and 1 are the two flash menu items; picking the current mode falls back to auto.
   */
  void selectFlashMode(int index) {
    // The front camera ignores flash choices. Example: with ON, item 0 gives AUTO; with OFF, item
    // 0 gives ON. With OFF, item 1 gives AUTO; with any other mode it gives OFF.
    if (!camera.isFrontFacing()) {
      FlashMode mode = null;
      switch (index) {
        case 0:
          mode = FlashMode.ON.equals(camera.getFlashMode()) ? FlashMode.AUTO : FlashMode.ON;
          break;
        case 1:
          mode = FlashMode.OFF.equals(camera.getFlashMode()) ? FlashMode.AUTO : FlashMode.OFF;
          break;
        default:
          break;
      }
      if (mode != null) camera.setFlashMode(mode);
    }
  }

  void switchCamera() {
    // The preview is restarted, the camera switched, then the flash control updated, because the
    // new camera may face front and hide it.
    startPreview();
    camera.switchCamera();
    updateFlashControl();
  }

  void capture() {
    // The mask shows on every tap, even when a capture is already running.
    findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
    if (!busy) {
      busy = true;
      camera.takePicture(new CaptureCallback(this));
    }
  }

  AsyncTask createCameraTask() {
    return new CameraPhotoTask(this, getActivity());
  }
  
  @Override
  protected final void onCreateContent(ViewGroup root, Bundle savedState) {
    inflateContent(R.layout.face_camera_layout, root);

    faceId = getArguments().getString("FACE_ID"); 
    // The emotion id defaults to 1 and is used 1-based in both arrays below. For example,
    // EMOTION_ID 3 selects titleTexts[2] and the third hint.
    emotionId = getArguments().getInt("EMOTION_ID", 1);
    String[] titleTexts = getResources().getStringArray(R.array.custom_photo_phiz);

    titleBar = findView(R.id.face_camera_titlebar);
    titleBar.setText(titleTexts[emotionId - 1]);
    titleBar.setNextButtonVisibility(false);
    titleBar.setOnBackListener(new CameraBackListener(this));

    ImageView hint = findView(R.id.face_camera_imageview_emotion_hint);
    final TypedArray ta = getResources().obtainTypedArray(R.array.face_hints);
    // If the entry is not a resource, 1 is returned as the resource id.
    int resId = ta.getResourceId(emotionId - 1, 1);
    hint.setImageResource(resId);
    // The typed array is recycled once the one id has been read.
    ta.recycle();

    findView(R.id.face_camera_imageview_switch).setOnClickListener(new SwitchCameraListener(this));
    findView(R.id.face_camera_imageview_select_album).setOnClickListener(new SelectAlbumListener(this));
    setClickListener(R.id.face_camera_imageview_capture, new CaptureListener(this));
    
    // The camera object is only created here; startPreview in onStart opens the preview.
    camera = new TalratoCamera(getActivity());
  }

  @Override
  public void onStart() {
    findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
    startPreview();
    // The runnable runs on this thread's looper after onStart has returned.
    new Handler().post(new StartRunnable(this));

    View imageView = findView(R.id.face_camera_imageview_switch);
    imageView.setVisibility(camera.hasMultipleCameras() ? View.VISIBLE : View.GONE);

    View flashControl = findView(R.id.face_camera_ray_flash_control);
    // The flash control shows only for a back-facing camera that has a flash.
    flashControl.setVisibility(!camera.isFrontFacing() && camera.hasFlash() ? View.VISIBLE : View.GONE);
    updateFlashControl();

    findView(R.id.face_camera_layout).invalidate();
    
    // Registered here and unregistered in onStop, so photo broadcasts are received only while the
    // screen is started.
    registerReceivers(photoReceiver, new String[]{"com.talrato.moment.PhotoFilterSuccess"});
    super.onStart();
  }
  
  @Override
  public void onDestroy() { 
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The preview is stopped before the camera is closed.
    camera.stopPreview();
    camera.closeCamera();

    AppContext.getReceiverManager().unregister(photoReceiver);
    AndroidToUnity.setUpdateFramePause(false);
  }

  public static void show(TalratoFragment parent, Bundle args) {
    TalratoFragment child = new FaceCameraFragment();
    child.setArguments(args);
    // The page is added with a listener bound to the parent, which gets this screen's result.
    FragmentHelper.addPage(parent, child, new CameraResultListener(parent));
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful album pick (1984) with data is handled; everything else is ignored.
    if (requestCode != 1984 || resultCode != Activity.RESULT_OK || data == null) return;

    if (data.getData() == null) {
      AlertBuilder.create((Context) getActivity()).setMessage(R.string.camera_album_path_error).setPositiveButton(R.string.ok, null).show();
      return;
    }

    Uri resultUri = data.getData();
    Bitmap image = com.talrato.moment.util.BitmapUtil.decode(getActivity(), resultUri);
    if (image != null) processPhoto(image);
    else AlertBuilder.create((Context) getActivity()).setMessage("Oops. This photo cannot be recognized.").withOkButton().show();
  }

  void processPhoto(Bitmap photo) {
    LoadingDialog.show(getActivity());
    // Cleared here so the capture button works again once a photo arrives.
    busy = false;

    // resize & save
    photo = com.talrato.moment.util.BitmapUtil.scaleToWidth(photo, com.talrato.moment.util.ScreenUtil.getScreenWidth(getActivity()));
    // The loading dialog covers only the scaling step and is dismissed before the file is saved.
    LoadingDialog.dismiss();
    String picturePath = saveTempPhoto(photo);
    // saveTempPhoto returns an empty string when the write fails, which is shown as a no-space
    // message.
    if (picturePath.isEmpty()) {
      AlertBuilder.create((Context) getActivity()).setMessage(R.string.camera_no_space).withOkButton().show();
      return;
    }
    
    Bundle args = getArguments();
    // The same bundle, still holding FACE_ID and EMOTION_ID, is handed to the preview with the new
    // path added.
    args.putString("original_preview_picture_path", picturePath);
    FacePreviewFragment.show(FaceCameraFragment.this, args);
  }

  public final void releaseCamera() {
    camera.release();
  }
  
  /**
   * Saves the photo to a temp file.
   * @param photo the photo to save
   * @return the file path, or an empty string if saving failed
   */
  private static String saveTempPhoto(Bitmap photo) {
    // The value stays empty unless the save completes, so callers test isEmpty.
    String picturePath = "";
    try {
      File f = com.talrato.moment.util.FileUtil.newTempFile("before_");
      com.talrato.moment.util.BitmapUtil.save(f, photo);
      picturePath = f.getPath();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return picturePath;
  }

  final void updateFlashControl() {
    if (camera.hasFlash()) {
      RayMenu flashControl = findView(R.id.face_camera_ray_flash_control);
      flashControl.setVisibility(camera.isFrontFacing() ? View.GONE : View.VISIBLE);

      // Adds items only until the menu has two. A first call on an empty menu adds items 0 and 1;
      // later calls add none.
      for (int i = flashControl.getItemCount(), len = 2; i < len; i++) {
        flashControl.addItem(new ImageView(getActivity()), new FlashItemListener(this, i));
      }

      // The hint image shows the current mode.
      switch (camera.getFlashMode()) {
        case OFF:
          flashControl.setHintImageResources(R.drawable.selector_p_cam_flash_off_btn);
          break;
        case ON:
          flashControl.setHintImageResources(R.drawable.selector_p_cam_flash_on_btn);
          break;
        case AUTO:
          flashControl.setHintImageResources(R.drawable.selector_p_cam_flash_auto_btn);
          break;
        default:
          break;
      }

      // The two items show the other two modes, matching what selectFlashMode picks. With OFF,
      // item 0 shows ON and item 1 shows AUTO. With ON they show AUTO and OFF; with AUTO, ON and
      // OFF.
      for (int i = 0, len = 2; i < len; i++) {
        int resId = 0;
        switch (camera.getFlashMode()) {
          case OFF:
            resId = i == 0 ? R.drawable.selector_p_cam_flash_on_btn : R.drawable.selector_p_cam_flash_auto_btn;
            break;
          case ON:
            resId = i == 0 ? R.drawable.selector_p_cam_flash_auto_btn : R.drawable.selector_p_cam_flash_off_btn;
            break;
          case AUTO:
            resId = i == 0 ? R.drawable.selector_p_cam_flash_on_btn : R.drawable.selector_p_cam_flash_off_btn;
            break;
          default:
            break;
        }
        flashControl.setItemImageResources(i, resId);
      }
    }
  }

  final void startPreview() {
    camera.startPreview(new PreviewStartedCallback(this));
  }

  @Override
  public final boolean onBackPressed() {
    // Marks the arguments as not ok before closing; returning true consumes the back press.
    getArguments().putBoolean("is_ok", false);
    finishWithDelay();
    return true;
  }
  
  final void finishWithDelay() {
    // The mask hides the preview until the posted FinishRunnable runs.
    findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
    
    new Handler().post(new FinishRunnable(this));
  }
}
