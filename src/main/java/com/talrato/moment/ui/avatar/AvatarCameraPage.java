/*
 * Runs a full-screen camera page that captures or imports a portrait, finds one frontal face and
 * crops it into an avatar image. Setup goes openCamera, then prepareCamera, withCamera,
 * finishCameraSetup and hideProgress, which flips the camera and hides the spinner. A shot or
 * gallery pick produces a scaled bitmap for detectFace. On a background task it levels the face by
 * its roll angle, detects again, checks symmetry and calls cropFaceBitmap. A rejected face resets
 * the preview and reconnects the camera; an accepted one is filtered in showFaceResult and passed
 * to AvatarPhotoPage, whose OK result is forwarded as this page's result.
 */
package com.talrato.moment.ui.avatar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.ui.capture.CameraController;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.sizing.CameraSizeSelector;
import com.talrato.moment.ui.capture.widget.CameraTextureView;
import com.talrato.moment.ui.capture.widget.FrontFaceGuideDialog;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.ExifUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.PhotoProcessor;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.io.IOException;

import org.parceler.Parcels;

public class AvatarCameraPage extends LayerFragment {
    protected static final String TAG = AvatarCameraPage.class.getSimpleName();

    /**
     * Request code for the gallery activity, compared in onActivityResult to tell its result from
     * others.
     */
    public static final int galleryRequestCode = IdGenerator.nextId();

    /**
     * Starts this page from another fragment with fade animations, so the caller receives the
     * page's result.
     */
    public static void open(LayerFragment fragment) {
        FragmentConfig config = new FragmentConfig();
        config.setEnterAnim(R.anim.fade_in);
        config.setExitAnim(R.anim.fade_out);
        fragment.startFragmentForResultWithConfig(new AvatarCameraPage(), 8193, null, config);
    }

    @BindView(R.id.container_layout) RelativeLayout containerLayout;
    @BindView(R.id.texture_view) CameraTextureView textureView;
    @BindView(R.id.preview_image) ImageView previewImage;
    @BindView(R.id.face_image_layout) RelativeLayout faceImageLayout;
    @BindView(R.id.face_image) ImageView faceImage;
    @BindView(R.id.progress) ProgressBar progress;

    @BindView(R.id.button_flip) ImageView flipButton;
    @BindView(R.id.button_open_gallery) ImageView openGalleryButton;
    @BindView(R.id.record) View recordView;
    @BindView(R.id.button_shot) View shotButton;

    /**
     * When false, openCamera returns before creating the controller, so every camera method below
     * finds a null controller and does nothing.
     */
    public boolean cameraEnabled = true;
    private CameraController cameraController;
    /**
     * Set in onStop after disconnecting, so onStart reconnects only a camera this page released
     * itself.
     */
    private boolean needsResume;
    /**
     * Starts at 0, so the first configuration change with a real orientation refreshes the preview
     * orientation.
     */
    private int lastOrientation;

    /**
     * Guards takePicture against re-entry while a capture or its face detection is still running.
     */
    private boolean takingPicture = false;
    /**
     * Either "camera" or "gallery"; picks the error dialog and analytics label in showDetectError
     * and is handed on to AvatarPhotoPage.
     */
    private String photoSource = "camera";

    @Override public int getLayoutResId() {
        return R.layout.avatar_camera_page;
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) {
        super.invalidateToolbar(toolbarController);
        toolbarController.setTitle(R.string.keep_smiling);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        setupClickListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an actual orientation change updates the preview, not other configuration changes.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            if (cameraController != null) cameraController.updateDisplayOrientation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.setCurrentScreen("Profile_AvatarFace");

        if (cameraController != null && needsResume) {
            // Posting to the texture view delays the reconnect until the view's queue runs, after
            // the page is visible again.
            textureView.post(this::startPreview);
            needsResume = false;
        }
    }

    private void startPreview() {
        cameraController.connect(getContext(), null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraController != null) {
            cameraController.disconnect();
            needsResume = true;
        }
    }

    @Override
    public boolean handleBackPress() {
        // While attached, back always finishes this page and consumes the event.
        if (isAdded()) {
            finish2();
            return true;
        }
        return super.handleBackPress();
    }

    private void setupViews() {
        // Posted because applyLayout reads the container's measured height, which is zero until
        // layout has run.
        postApplyLayout();

        openCamera();

        // The flip button is hidden on the device type DeviceUtils.isNexus7 reports.
        flipButton.setVisibility(DeviceUtils.isNexus7() ? View.GONE : View.VISIBLE);

        // Clips the shutter button to an oval matching its current size.
        shotButton.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(new Rect(0, 0, view.getWidth(), view.getHeight()));
            }
        });
        shotButton.setClipToOutline(true);

    }

    private void postApplyLayout() {
        postToHandler(this::applyLayout);
    }

    /**
     * Sizes the preview to the container height at screen aspect ratio and shifts it up so a
     * screen-width square stays visible. Example: screen 1080x1920 and container 1500 give width
     * 1500*1080/1920 = 843 and top margin -(1500-1080) = -420. Multiplying before dividing keeps
     * integer precision.
     */
    private void applyLayout() {
        textureView.getLayoutParams().height = containerLayout.getHeight();
        textureView.getLayoutParams().width = containerLayout.getHeight() * ViewUtils.getScreenWidth() / ViewUtils.getScreenHeight();
        ((RelativeLayout.LayoutParams) textureView.getLayoutParams()).topMargin = -(containerLayout.getHeight() - ViewUtils.getScreenWidth());
        textureView.requestLayout();

        // The face overlay is a square one screen width wide, matching the visible part of the
        // preview.
        faceImageLayout.getLayoutParams().width = ViewUtils.getScreenWidth();
        faceImageLayout.getLayoutParams().height = ViewUtils.getScreenWidth();
        faceImageLayout.requestLayout();

        // The face image copies the overlay's size; detectFace reads this size later as the crop's
        // output dimensions.
        faceImage.getLayoutParams().height = faceImageLayout.getLayoutParams().height;
        faceImage.getLayoutParams().width = faceImageLayout.getLayoutParams().width;
        faceImage.requestLayout();
    }

    private void setupClickListeners() {
        flipButton.setOnClickListener(this::switchCamera);
        shotButton.setOnClickListener(this::onShotClicked);
        openGalleryButton.setOnClickListener(this::onGalleryClicked);
    }

    private void onShotClicked(View view) {
        takePicture();
    }

    private void onGalleryClicked(View view) {
        openGallery();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void openCamera() {
        if (!cameraEnabled) return;
        int expectedWidth = ViewUtils.getScreenWidth();
        int expectedHeight = ViewUtils.getScreenHeight();

        // The controller is asked for a preview near full-screen size; CameraSizeSelector then
        // registers its size finders on it.
        cameraController = new CameraController(this, textureView, expectedWidth, expectedHeight);

        CameraSizeSelector.registerSizeFinders(cameraController);

        progress.setVisibility(View.VISIBLE);
        // The 200 ms delay lets the spinner show before the first connect.
        textureView.postDelayed(this::prepareCamera, 200);
    }

    private void prepareCamera() {
        withCamera(this::finishCameraSetup);
    }

    private void finishCameraSetup() {
        postToHandler(this::hideProgress);
    }

    private void hideProgress() {
        // Flips away from the camera the connect check opened, after that check passed, and then
        // hides the spinner.
        switchCamera(flipButton);
        progress.setVisibility(View.INVISIBLE);
    }

    private void switchCamera(View view) {
        if (cameraController == null) return;
        // The button stays unclickable until one second after the switch result, so rapid taps
        // cannot start overlapping connects.
        view.setClickable(false);

        cameraController.disconnect();
        // Toggles between the back and front facing ids; any id other than back switches to back.
        int targetId = cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraController.connect(getContext(), targetId, success -> onSwitchResult(targetId, view, success));
    }

    private void onSwitchResult(int targetId, View view, Boolean success) {
        // A null or false result shows the unsupported dialog and finishes the activity. A true
        // value is logged as a completed switch.
        if (success == null || !success) {
            AppDialog.create2(getContext())
                    .setMessage(R.string.camera_not_support)
                    .setOnDismissListener((DialogInterface.OnDismissListener) di -> finishActivity(di))
                    .showSafely();
        } else {
            Logger.warn(TAG, "successfully switch camera to " + targetId);
        }

        view.postDelayed(() -> enableButton(view), 1000);
    }

    private void finishActivity(DialogInterface di) {
        getActivity().finish();
    }

    private static void enableButton(View view) {
        view.setClickable(true);
    }

    /**
     * Reconnects the camera from scratch and runs the given step only when the connect succeeds; a
     * null step means reconnect only.
     */
    private void withCamera(Runnable progressRunnable) {
        if (cameraController == null) return;
        // Disconnecting first prevents a second connect on an open camera.
        if (cameraController.isConnected()) cameraController.disconnect();

        cameraController.connect(getContext(), success -> onCameraCheck(progressRunnable, success));
    }

    private void onCameraCheck(Runnable progressRunnable, Boolean success) {
        // A failed connect shows the unsupported message and closes the activity once it is
        // dismissed, if the page is still attached.
        if (!success) {
            AppDialog.create2(getContext())
                    .setMessage(R.string.camera_not_support)
                    .setOnDismissListener((DialogInterface.OnDismissListener) di -> finishIfAdded(di))
                    .showSafely();
        } else if (progressRunnable != null) progressRunnable.run();
    }

    private void finishIfAdded(DialogInterface di) {
        if (isAdded()) getActivity().finish();
    }

    protected void takePicture() {
        // Blocks double taps. The flag is cleared when face detection posts its result or cannot run.
        if (takingPicture || cameraController == null) return;
        takingPicture = true;
        int expectedWidth = ViewUtils.getScreenWidth();
        int expectedHeight = ViewUtils.getScreenHeight();

        Logger.logWarn("[pochi_tag takePicture] expectedWidth: " + expectedWidth + ", expectedHeight: " + expectedHeight);
        // Logs every picture size the camera supports, for diagnosis only; it does not affect the
        // chosen size.
        for (int i=0;i<cameraController.getParameters().getSupportedPictureSizes().size(); i++) {
            Camera.Size size = cameraController.getParameters().getSupportedPictureSizes().get(i);
            Logger.logWarn("[pochi_tag takePicture] size.width: " + size.width + ", size.height: " + size.height);
        }
        // The capture is requested at screen size and delivered as a file to onPictureTaken.
        cameraController.takePicture(expectedWidth, expectedHeight, this::onPictureTaken);
    }

    private void onPictureTaken(File file) {
        Logger.warn(TAG, "* take picture: " + file);
        // A null file means capture failed, so the guard is released and the camera stays
        // connected.
        if (file == null) {
            takingPicture = false;
            return;
        }
        photoSource = "camera";

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        Bitmap currentBitmap = bitmap;
        // Scales to 640 pixels wide, keeping aspect ratio. Example: 4000x3000 becomes
        // 640x3000*640/4000 = 640x480.
        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 640, bitmap.getHeight() * 640 / bitmap.getWidth(), true);
        Logger.logWarn("[pochi_tag takePicture] bitmap.getWidth(): " + currentBitmap.getWidth() + ", bitmap.getHeight(): " + currentBitmap.getHeight());
        detectFace(currentBitmap);

        // The camera is released during detection; resetPreview or onResultReceived reconnects it
        // via withCamera.
        cameraController.disconnect();
    }

    public void openGallery() {
        new PermissionRequest.Builder(getActivity())
                .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_storage_rationale)
                .setCallback(this::onPermissionResult)
        ;
    }

    private void onPermissionResult(PermissionRequest.PermissionResult[] results) {
        // Only the first result is checked, since one permission is requested. Denial cancels and
        // closes the page.
        if (!results[0].granted) {
            setResultCode(Activity.RESULT_CANCELED);
            finish2();
        } else {
            startActivityForResult(GalleryActivity.createIntent(getContext(), "image/jpeg, image/png", false, false), galleryRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.warn(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Canceled or failed results are ignored, leaving the camera page as it was.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == galleryRequestCode) {
            photoSource = "gallery";
            MediaFile selectedMedia = Parcels.unwrap(data.getParcelableExtra("data"));
            MediaMetadata metadata = new MediaMetadata("gallery", selectedMedia.path);
            // A missing location is stored as (0, 0) so the metadata never holds null.
            metadata.location = selectedMedia.getLocation() == null ? new LatLng(0.0, 0.0) : selectedMedia.getLocation();
            Logger.warn(TAG, "[onActivityResult] " + selectedMedia + ": image:" + (selectedMedia instanceof MediaFile.Image) + ", video: " + (selectedMedia instanceof MediaFile.Video) + ", location: " + metadata.location);

            Bitmap currentBitmap;
            File file = new File(selectedMedia.path);
            int angle = 0;
            try {
                // If the EXIF rotation cannot be read, the angle stays 0 and the image is used as
                // stored.
                angle = ExifUtils.readRotationDegrees(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentBitmap = BitmapUtils.rotateBitmap(BitmapFactory.decodeFile(file.getPath()), angle);

            // Upright images smaller than 512 pixels on either side are rejected before detection.
            if ( currentBitmap.getWidth() < 512 || currentBitmap.getHeight() < 512) {
                showDetectError();
                return;
            }

            // Scales to 1080 pixels wide, keeping aspect ratio. Example: 2000x1500 becomes
            // 1080x810. Unlike the camera path, this does not set takingPicture.
            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 1080, currentBitmap.getHeight() * 1080 / currentBitmap.getWidth(), true);
            Logger.logWarn("[pochi_tag openGallery] bitmap.getWidth(): " + currentBitmap.getWidth() + ", bitmap.getHeight(): " + currentBitmap.getHeight());
            detectFace(currentBitmap);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void detectFace(final Bitmap bitmap) {
        // The loading dialog shown here is dismissed by the task's onPostExecute or by the early
        // return when the detector is not operational.
        LoadingDialog.show(getContext(), 0);

        // The full frame is shown behind the dialog so the user sees what is being checked.
        previewImage.setImageBitmap(bitmap);
        previewImage.setVisibility(View.VISIBLE);
        FaceDetector faceDetector = PhotoProcessor.getFaceDetector(getContext());
        Logger.logWarn("[detectFace] faceDetector.isOperational() -> " + faceDetector.isOperational());

        // When the detector is not operational, the capture guard is released and the same error
        // path as a rejected face is taken.
        if (!faceDetector.isOperational()) {
            takingPicture = false;
            LoadingDialog.dismiss();
            showDetectError();
            return;
        }
        // Two detection passes: the first finds the face and its roll angle, the second runs on
        // the image rotated by that angle, so the later eye positions come from a level face. A
        // null result means rejection.
        new AsyncTask<Bitmap, Void, Bitmap>() {
            private Bitmap originalBitmap = null;

            @Override
            protected Bitmap doInBackground(Bitmap... source) {
                originalBitmap = source[0];
                Frame frame = new Frame.Builder().setBitmap(originalBitmap).build();

                SparseArray<Face> faces = faceDetector.detect(frame);
                Logger.logWarn("[detectFace] faces1 -> " + faces.size());
                Face firstFace = pickFaceWithLandmarks(faces);
                if (firstFace == null) return null;

                Bitmap sourceBitmap = rotateBitmap(firstFace, originalBitmap);
                Frame sourceFrame = new Frame.Builder().setBitmap(sourceBitmap).build();

                SparseArray<Face> sourceFaces = faceDetector.detect(sourceFrame);
                Logger.logWarn("[detectFace] faces2 -> " + sourceFaces.size());
                Face face = pickFaceWithLandmarks(sourceFaces);
                if (face == null) return null;

                // The first three landmarks are read as left eye, right eye and nose.
                Landmark leftEye = face.getLandmarks().get(0);
                Landmark rightEye = face.getLandmarks().get(1);
                Landmark nose = face.getLandmarks().get(2);
                // Horizontal gaps from nose to each eye measure how frontal the face is.
                double disLN = Math.abs(nose.getPosition().x - leftEye.getPosition().x);
                double disRN = Math.abs(nose.getPosition().x - rightEye.getPosition().x);
                // Half condition
                if (Math.min(disLN / disRN, disRN / disLN) < 0.8) return null;

                // Check orig face ratio
                int width = faceImage.getWidth();
                int height = faceImage.getHeight();

                return cropFaceBitmap(face, sourceBitmap, width, height);
            }

            // Returns the first face with exactly eight landmarks, or null if none qualifies, so
            // the landmark indices read later exist.
            private Face pickFaceWithLandmarks(SparseArray<Face> faces) {
                for (int i = 0; i < faces.size(); i++) {
                    Face faceTmp = faces.get(i);
                    if (faceTmp != null && faceTmp.getLandmarks() != null && faceTmp.getLandmarks().size() == 8) {
                        return faceTmp;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap resultBitmap) {
                super.onPostExecute(resultBitmap);
                // Releases the capture guard on both outcomes, after detection ends.
                takingPicture = false;
                LoadingDialog.dismiss();
                if (resultBitmap == null) {
                    showDetectError();
                } else {
                    showFaceResult(resultBitmap);
                }
            }
        }.execute(bitmap);

    }

    /**
     * Draws the image rotated by the face's Euler Z angle about its centre into a same-size
     * RGB_565 bitmap, so corners that rotate outside are cut off. The Euler and eye-delta logs do
     * not affect the result.
     */
    private Bitmap rotateBitmap(Face face, Bitmap originalBitmap) {
        Logger.logWarn("[detectFace] getEulerY -> " + face.getEulerY());
        Logger.logWarn("[detectFace] getEulerZ -> " + face.getEulerZ());
        Logger.logWarn("[detectFace] dX: " + (face.getLandmarks().get(1).getPosition().x - face.getLandmarks().get(0).getPosition().x) + ", dY: " + (face.getLandmarks().get(1).getPosition().y - face.getLandmarks().get(0).getPosition().y));
        Bitmap rotatedOrigBitmap = Bitmap.createBitmap(originalBitmap);
        Bitmap targetRotatedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(targetRotatedBitmap);

        Matrix matrix = new Matrix();
        matrix.postRotate(face.getEulerZ(), rotatedOrigBitmap.getWidth() / 2, rotatedOrigBitmap.getHeight() / 2);
        canvas.drawBitmap(rotatedOrigBitmap, matrix,null);
        return targetRotatedBitmap;
    }

    /**
     * Crops a window whose width is four times the eye distance, scaling the face so the eyes sit
     * 80 units apart in a 320-unit-wide frame. Example: eyes at (300, 500) and (400, 500), output
     * 1080x1080: distance 100, faceWidth 100*320/80 = 400, faceHeight 400. Offsets are -(350-200)
     * = -150 and -(500-140*400/320) = -325, putting the eye midpoint at 175 of 400 rows. The
     * window is then scaled to the output size.
     */
    private Bitmap cropFaceBitmap(Face face, Bitmap resultBitmap, int width, int height) {
        Logger.logWarn("[cropFaceBitmap] bitmap width -> " + resultBitmap.getWidth() + ", height -> " + resultBitmap.getHeight());
        // Copies the source into a fresh bitmap that the crop window is drawn from.
        Bitmap bg = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bg);
        canvas.drawBitmap(resultBitmap, 0, 0, null);

        float left_x = face.getLandmarks().get(0).getPosition().x;
        float left_y = face.getLandmarks().get(0).getPosition().y;
        float right_x = face.getLandmarks().get(1).getPosition().x;
        float right_y = face.getLandmarks().get(1).getPosition().y;

        float ORIG_EYE_DISTANCE = 80F;
        float ORIG_EYE_POSITION_Y = 140F;

        float distance = right_x - left_x;
        float origWidth = 320F;
        float faceWidth = distance * origWidth / ORIG_EYE_DISTANCE;
        // Height follows the output aspect ratio, so the later scale does not distort the face.
        float faceHeight = (float) height / (float) width * faceWidth;

        float origLeftX = -((left_x + right_x) / 2.0f - faceWidth / 2.0f);
        float origLeftY = -((left_y + right_y) / 2.0f - ORIG_EYE_POSITION_Y * faceHeight / 320.0F);

        // Windows shorter than 320 pixels mean the face is too small, so the crop is rejected.
        if (faceHeight < 320F)
            return null;

        Bitmap faceOriginBitmap = Bitmap.createBitmap((int) faceWidth, (int) faceHeight, Bitmap.Config.RGB_565);
        Logger.logWarn("[cropFaceBitmap] faceOriginBitmap width -> " + faceOriginBitmap.getWidth() + ", height -> " + faceOriginBitmap.getHeight());
        Canvas faceCanvas = new Canvas(faceOriginBitmap);
        // Drawing at negative offsets moves the wanted region to the window's origin; anything
        // outside the window is dropped.
        faceCanvas.drawBitmap(bg, origLeftX, origLeftY, null);
        Bitmap croppedBitmap = Bitmap.createScaledBitmap(faceOriginBitmap, width, height, true);
        Logger.logWarn("[cropFaceBitmap] faceBitmap width -> " + croppedBitmap.getWidth() + ", height -> " + croppedBitmap.getHeight());
        return croppedBitmap;

    }

    private void showDetectError() {
        // Logs the failure as an upload or photo error, then shows a plain dialog for gallery
        // images or a front-face guide for camera shots.
        boolean isFromUpload = "gallery".equals(photoSource);
        AnalyticsHelper.logEvent("AvatarWardrobe", isFromUpload ? "UploadError": "TakePhotoError");
        
        // Dismissing either dialog clears the preview and reconnects the camera for another try.
        DialogInterface.OnDismissListener callback = di -> resetPreview(di);

        if (isFromUpload) {
            RoundedAppDialog dialog = new RoundedAppDialog(getActivity());
            dialog.setDescription(R.string.face_detect_alert_title_1);
            dialog.setPositiveButton(R.string.ok);
            dialog.setOnDismissListener(callback);
            dialog.show();
        } else {
            FrontFaceGuideDialog dialog = new FrontFaceGuideDialog(getActivity());
            dialog.setMessageResource(R.string.face_detect_alert_title_2)
                    .setDismissListener(callback)
                    .show();
        }
    }

    /**
     * Hides both preview images and reconnects the camera with no follow-up step.
     */
    private void resetPreview(DialogInterface di) {
        previewImage.setImageBitmap(null);
        previewImage.setVisibility(View.INVISIBLE);
        faceImage.setImageBitmap(null);
        faceImage.setVisibility(View.INVISIBLE);
        withCamera(null);
    }

    /**
     * Applies the default filter off the main thread, shows the filtered face and opens
     * AvatarPhotoPage with it.
     */
    private void showFaceResult(final Bitmap bitmap) {
        LoadingDialog.show(getContext(), 0);

        new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Bitmap... source) {
                return PhotoProcessor.applyDefaultFilter(source[0]);
            }

            @Override
            protected void onPostExecute(Bitmap resultBitmap) {
                super.onPostExecute(resultBitmap);
                LoadingDialog.dismiss();
                faceImage.setVisibility(View.VISIBLE);
                faceImage.setImageBitmap(resultBitmap);

                AvatarPhotoPage.start(AvatarCameraPage.this, resultBitmap, photoSource);
            }
        }.execute(bitmap);

    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle data) {
        super.onResultReceived(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        } else {
            previewImage.setImageBitmap(null);
            previewImage.setVisibility(View.INVISIBLE);
            faceImage.setImageBitmap(null);
            faceImage.setVisibility(View.INVISIBLE);
            withCamera(null);
        }
    }
}
