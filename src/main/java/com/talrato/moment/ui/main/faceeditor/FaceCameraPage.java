/*
 * Runs the camera screen where the user captures a face photo for one emotion, or picks one from
 * the album, and then hands the image to a FacePreviewPage child. onCreateContent builds the
 * title, hint image and click listeners from the EMOTION_ID argument. onStart attaches the camera
 * state listener, covers the preview with a mask, posts the preview start and registers for the
 * UpdateFace broadcast; onStop pauses and releases the camera and unregisters. Both the shutter
 * and the album path end in openPreview, which scales the bitmap, saves it to a temporary file and
 * passes the file path on in this page's own arguments bundle. The previewStarted flag lets
 * takePicture start only one capture until openPreview clears the flag.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoCamera;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.comp.arcmenu.RayMenu;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.FileUtil;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.TalratoDialog;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

import java.io.File;
import java.io.IOException;

public class FaceCameraPage extends TalratoFragment {
    public static final String TAG = FaceCameraPage.class.getSimpleName();

    /**
     * Created in onCreateContent and used by every lifecycle and flash method, so none of them may
     * run before onCreateContent.
     */
    TalratoCamera camera;
    /**
     * Registered in onStart and unregistered through AppContext in onStop, so it receives
     * broadcasts only while the page is started.
     */
    private BroadcastReceiver updateFaceReceiver = new UpdateFaceReceiver(this);

    String faceId;
    private int emotionId;
    /**
     * Set by takePicture and cleared by openPreview; while it is true, further shutter presses
     * only show the mask.
     */
    boolean previewStarted;

    TalratoTitleBar titleBar;
    MediaScannerConnection mediaScanner;
    MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new ScannerClient(this);

    @Override
    protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {
        inflateContent(R.layout.face_camera_layout, root);
        // EMOTION_ID is 1-based and defaults to 1; it indexes both resource arrays at emotionId -
        // 1, so EMOTION_ID 3 selects phizNames[2] and face_hints entry 2.
        emotionId = getArguments().getInt("EMOTION_ID", 1);

        String[] phizNames = getResources().getStringArray(R.array.custom_photo_phiz);

        titleBar = (TalratoTitleBar) findView(R.id.face_camera_titlebar);
        titleBar.setText(phizNames[emotionId - 1]);
        titleBar.setNextButtonVisibility(false);
        titleBar.setPreviousButtonClickListener(new CameraBackListener(this));

        ImageView emotionHintView = (ImageView) findView(R.id.face_camera_imageview_emotion_hint);
        TypedArray faceHints = getResources().obtainTypedArray(R.array.face_hints);
        // The fallback value 1 is returned only when that array entry is not a resource.
        emotionHintView.setImageResource(faceHints.getResourceId(emotionId - 1, 1));
        // A TypedArray has to be recycled once it has been read.
        faceHints.recycle();

        findView(R.id.face_camera_imageview_switch).setOnClickListener(new SwitchCameraClickListener(this));

        findView(R.id.face_camera_imageview_select_album).setOnClickListener(new AlbumClickListener(this));

        // InitRunnable is deferred until the fragment is resumed, not run during view creation.
        runWhenResumed(new InitRunnable(this));

        camera = new TalratoCamera(getActivity());
        // With no camera on the device, a dialog is shown; its button is handled by
        // CameraUnsupportedListener.
        if (!TalratoCamera.hasCamera()) {
            TalratoDialog.create(getActivity()).setMessage(R.string.camera_not_support)
                    .setPositiveButton(R.string.ok, new CameraUnsupportedListener(this))
                    .show();
        }
    }

    @Override
    public void onStart() {
        findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
        startCamera();
        // Posting to a Handler bound to the current thread's looper delays the preview start until
        // after onStart has returned.
        new Handler().post(new StartPreviewRunnable(this));
        findView(R.id.face_camera_imageview_switch).setVisibility(TalratoCamera.hasMultipleCameras() ? View.VISIBLE : View.GONE);
        // The flash menu is shown only for a rear camera that supports flash.
        findView(R.id.face_camera_ray_flash_control).setVisibility(!camera.isFrontCamera() && camera.isFlashSupported() ? View.VISIBLE : View.GONE);
        updateFlashControl();

        findView(R.id.face_camera_layout).invalidate();

        listenForBroadcasts(updateFaceReceiver, "com.talrato.moment.UpdateFace");

        super.onStart();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onStop() {
        super.onStop();
        // The preview is paused before the camera is released, the reverse of the order in which
        // onStart set them up.
        camera.pausePreview();
        camera.releaseCamera();
        AppContext.getInstance().unregisterReceiver(updateFaceReceiver);
        // Clears the frame-update pause flag on the Unity side when the camera page stops.
        AndroidToUnity.setUpdateFramePause(false);
    }

    /**
     * Adds a new page with the given arguments on top of parent; CameraPageCallback receives
     * parent.
     */
    public static void show(final TalratoFragment parent, Bundle args) {
        TalratoFragment page = new FaceCameraPage();
        page.setArguments(args);
        FragmentHelper.addPage(parent, page,
                new CameraPageCallback(parent));
    }

    /**
     * Called from onStart and after switching cameras; when flash is unsupported it leaves the
     * menu untouched.
     */
    void updateFlashControl() {
        if (camera.isFlashSupported()) {
            RayMenu menu = (RayMenu) findView(R.id.face_camera_ray_flash_control);
            // Front camera doesn't support flash control
            menu.setVisibility(camera.isFrontCamera() ? View.GONE : View.VISIBLE);

            // Options are only added for indices from getItemCount() up to 1, each listener carrying its
            // index.
            for (int i = menu.getItemCount(); i < 2; ++i) {
                // Each listener keeps its option index, which changeFlashMode later interprets.
                menu.addItem(new ImageView(getActivity()), new FlashOptionClickListener(this, i));
            }

            // Set hint image resource
            switch (camera.getFlashMode()) {
                case OFF:
                    menu.setHintImageResources(R.drawable.selector_p_cam_flash_off_btn);
                    break;
                case ON:
                    menu.setHintImageResources(R.drawable.selector_p_cam_flash_on_btn);
                    break;
                case AUTO:
                    menu.setHintImageResources(R.drawable.selector_p_cam_flash_auto_btn);
                    break;
            }
            // Set options image resource
            for (int i = 0; i < 2; ++i) {
                int resourceId = 0;
                switch (camera.getFlashMode()) {
                    case OFF:
                        resourceId = i == 0 ? R.drawable.selector_p_cam_flash_on_btn : R.drawable.selector_p_cam_flash_auto_btn;
                        break;
                    case ON:
                        resourceId = i == 0 ? R.drawable.selector_p_cam_flash_auto_btn : R.drawable.selector_p_cam_flash_off_btn;
                        break;
                    case AUTO:
                        resourceId = i == 0 ? R.drawable.selector_p_cam_flash_on_btn : R.drawable.selector_p_cam_flash_off_btn;
                        break;
                }
                menu.setItemImageResources(i, resourceId);
            }
        }
    }

    /**
     * Only installs a fresh state listener; switchCamera calls it before switching so the new
     * camera reports to this listener.
     */
    void startCamera() {
        camera.setStateListener(new CameraStateListener(this));
    }

    // Option 0 toggles between on and auto, option 1 between off and auto
    void changeFlashMode(int option) {
        // Front camera presses are ignored. Example: current mode OFF, option 0 gives ON and
        // option 1 gives AUTO.
        if (!camera.isFrontCamera()) {
            TalratoCamera.FlashMode mode = null;
            switch (option) {
                case 0:
                    if (TalratoCamera.FlashMode.ON.equals(camera.getFlashMode())) {
                        mode = TalratoCamera.FlashMode.AUTO;
                    } else {
                        mode = TalratoCamera.FlashMode.ON;
                    }
                    break;
                case 1:
                    if (TalratoCamera.FlashMode.OFF.equals(camera.getFlashMode())) {
                        mode = TalratoCamera.FlashMode.AUTO;
                    } else {
                        mode = TalratoCamera.FlashMode.OFF;
                    }
                    break;
            }
            // Any option other than 0 or 1 leaves mode null, so the flash mode is not changed.
            if (mode != null) {
                camera.setFlashMode(mode);
            }
        }
    }

    void switchCamera() {
        startCamera();
        camera.switchCamera();
        updateFlashControl();
    }

    /**
     * The mask is shown even when a capture is already in progress and this press is ignored.
     */
    void takePicture() {
        findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
        if (!previewStarted) {
            previewStarted = true;
            camera.takePicture(new PictureTakenCallback(this));
        }
    }

    /**
     * Each call builds a new task bound to this page and its activity.
     */
    AsyncTask newFaceTask() {
        return new FaceCameraTask(this, getActivity());
    }

    /**
     * Marks the shared arguments with is_ok false and then runs the capture path; returning true
     * means the back press always stops here.
     */
    @Override
    public final boolean consumesBackPress() {
        Bundle args = getArguments();
        args.putBoolean("is_ok", false);
        capture();
        return true;
    }

    void capture() {
        findView(R.id.face_camera_preview_mask).setVisibility(View.VISIBLE);
        // The capture step is deferred until the fragment is resumed.
        runWhenResumed(new CaptureRunnable(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo picked from the album
        if (requestCode == 1984 && resultCode == Activity.RESULT_OK && data != null) {
            // A result without a content Uri cannot be decoded, so a path error is shown instead.
            if (data.getData() == null) {
                TalratoDialog.create(getActivity()).setMessage(R.string.camera_album_path_error)
                        .withOkButton()
                        .show();
                return;
            }
            Uri uri = data.getData();
            Bitmap bmp = BitmapUtils.decodeUri(getActivity(), uri);
            if (bmp != null) {
                openPreview(bmp);
            }
            else {
                TalratoDialog.create(getActivity()).setMessage("Oops. This photo cannot be recognized.")
                        .withOkButton()
                        .show();
            }
        }
    }

    void openPreview(Bitmap bmp) {
        LoadingOverlay.show(getActivity());
        // Clears the capture flag so the shutter works again when the user comes back from the
        // preview.
        previewStarted = false;
        // Scaled to the screen width before saving, so the preview page always decodes a
        // screen-width image.
        bmp = BitmapUtils.scaleToWidth(bmp, ScreenUtil.getScreenWidth(getActivity()));
        LoadingOverlay.hide();

        String path = saveTempPhoto(bmp);
        // An empty path means saveTempPhoto caught an IOException; the message shown is the
        // no-space one.
        if (path.isEmpty()) {
            TalratoDialog.create(getActivity()).setMessage(R.string.camera_no_space)
                    .withOkButton()
                    .show();
            return;
        }
        // The preview page receives this page's arguments plus the saved photo path.
        Bundle bundle = getArguments();
        bundle.putString("original_preview_picture_path", path);
        FacePreviewPage.show(this, bundle);
    }

    /**
     * Writes the bitmap to a new "before_" image file and returns its path, or "" if creating or
     * writing the file throws IOException.
     */
    private static String saveTempPhoto(Bitmap bitmap) {
        String path = "";
        try {
            File file = FileUtil.newImageFile("before_");
            BitmapUtils.save(file, bitmap);
            path = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Called by FacePreviewPage when its back press returns to the camera.
     */
    public final void restartPreview() {
        camera.resumePreview();
    }
}
