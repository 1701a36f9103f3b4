/*
 * Drives a legacy android.hardware.Camera for a fragment. It opens a camera of a requested facing
 * onto a CameraTextureView's SurfaceTexture and configures preview, picture and focus settings.
 * Once preview has started or failed, it reports a Boolean through a callback. Still capture
 * passes JPEG bytes to SavePictureTask, which rotates and mirrors them, saves a file and reports
 * it back. Recording builds a MediaRecorder on the same camera and tears it down later, muting the
 * system and music streams around those steps; disconnect releases the recorder before the camera.
 */
package com.talrato.moment.ui.capture;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.ui.capture.widget.CameraTextureView;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Holds at most one open Camera and one MediaRecorder at a time in the fields below, and
 * previewSize doubles as the recorded video frame size, which ties preview and recording together.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    private static final String TAG = "b";

    /**
     * Picks one size from the candidate list, given the texture view's current size and the
     * requested target size; a null return makes the connection report false.
     */
    public interface CameraSizeChooser {
        Camera.Size onFindCameraSize(List<Camera.Size> sizes, int viewWidth, int viewHeight, int desiredWidth, int desiredHeight);
    }

    private final Fragment fragment;
    private final CameraTextureView textureView;

    /**
     * Default target size used by the shorter connect overloads.
     */
    private final int width;
    private final int height;

    // options
    private CameraSizeChooser previewSizeChooser;
    private CameraSizeChooser pictureSizeChooser;

    // camera
    private int cameraId = 0;
    /**
     * Set by openCamera and cleared only by releaseCamera; isConnected just tests it for null.
     */
    private Camera camera;
    /**
     * Chosen in openCamera from preview sizes that are also video sizes where the device lists
     * any, and reused by prepareRecorder as the recording frame size.
     */
    private Size previewSize;
    private Size pictureSize;
    /**
     * Created for each recording in prepareRecorder and nulled by releaseRecorder, which also
     * relocks the camera.
     */
    private MediaRecorder recorder;

    /**
     * Captured by muteSystemSounds and written back by restoreVolume; both are 0 until the first
     * mute.
     */
    private int savedSystemVolume;
    private int savedMusicVolume;

    /**
     * Replaced on every prepare, including one whose prepare then fails.
     */
    private File outputFile;
    private String flashMode; // Keep last setting flash mode

    /**
     * Stores the dependencies only; no camera is opened until connect is called.
     */
    public CameraController(Fragment fragment, CameraTextureView textureView, int targetWidth, int targetHeight) {
        this.fragment = fragment;
        this.textureView = textureView;

        this.width = targetWidth;
        this.height = targetHeight;
    }

    /**
     * Must follow muteSystemSounds, or it writes 0 to both streams from the unset fields. Flag 0
     * shows no volume UI. Any failure, such as a detached fragment with no context, is only
     * printed.
     */
    private void restoreVolume() {
        try {
            AudioManager am = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current system and music volumes, then sets both to 0 for the recorder steps that
     * call it. If an exception occurs partway, only some of the saved fields may have been
     * updated.
     */
    private void muteSystemSounds() {
        try {
            AudioManager am = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
            savedSystemVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            savedMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and prepares a MediaRecorder on the open camera, returning false with the recorder
     * released if prepare fails. MediaRecorder needs this order: sources, then output format, then
     * size, rates and encoders, then output file, then prepare. max_duration is in milliseconds,
     * and MediaRecorder treats zero or less as no limit.
     */
    private boolean prepareRecorder(boolean has_audio_source, int max_duration) {
        if (null == camera) return false;

        recorder = new MediaRecorder();

        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again.
        camera.unlock();

        recorder.setCamera(camera);

        // The high-quality profile supplies the video and audio bit rates; its codec, audio and
        // frame fields are then overridden.
        CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        cp.audioCodec = MediaRecorder.AudioEncoder.AAC;
        cp.audioSampleRate = 44100;
        cp.audioChannels = 2;
        cp.videoCodec = MediaRecorder.VideoEncoder.H264;

        // Recording at the preview size works because openCamera limited preview sizes to
        // supported video sizes when the device lists them.
        cp.videoFrameWidth = previewSize.width;
        cp.videoFrameHeight = previewSize.height;
        cp.videoFrameRate = 30; // frame-per-second (FPS)

        // Audio encoder, rate and channel settings need an audio source, so the branch without one
        // sets only the video half.
        if (has_audio_source) {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            recorder.setVideoFrameRate(cp.videoFrameRate);
            recorder.setVideoSize(cp.videoFrameWidth, cp.videoFrameHeight);
            recorder.setVideoEncodingBitRate(cp.videoBitRate);
            recorder.setAudioEncodingBitRate(cp.audioBitRate);
            recorder.setAudioChannels(cp.audioChannels);
            recorder.setAudioSamplingRate(cp.audioSampleRate);
            recorder.setVideoEncoder(cp.videoCodec);
            recorder.setAudioEncoder(cp.audioCodec);
        } else {
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            recorder.setVideoFrameRate(cp.videoFrameRate);
            recorder.setVideoSize(cp.videoFrameWidth, cp.videoFrameHeight);
            recorder.setVideoEncodingBitRate(cp.videoBitRate);
            recorder.setVideoEncoder(cp.videoCodec);
        }

        // This is rotation metadata written into the MP4; the frames themselves are not rotated.
        int orientation = getRecorderOrientation();
        recorder.setOrientationHint(orientation);
        Logger.debug(TAG, "Set media recorder orientation: " + orientation);

        recorder.setMaxDuration(max_duration);

        // A new file is created for each prepare, and getOutputFile returns it.
        outputFile = FileUtils.createFile("mp4");
        recorder.setOutputFile(outputFile.getPath());
        Logger.debug(TAG, "Set media recorder output: " + outputFile);

        // Either failure releases the recorder, which also relocks the camera, so a later retry or
        // disconnect starts from a locked camera.
        try {
            recorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Logger.debug(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Logger.debug(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
    }

    /**
     * Returns null instead of throwing when no camera is open or the call fails.
     */
    public Camera.Parameters getParameters() {
        try {
            return camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getParameters, this throws if no camera is open.
     */
    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Reuses the stored cameraId and the constructor's target size.
     */
    public void connect(Context context, ValueConsumer<Boolean> callback) {
        connect(context, cameraId, width, height, callback);
    }

    public void connect(Context context, int camera_id, ValueConsumer<Boolean> callback) {
        connect(context, camera_id, width, height, callback);
    }

    /**
     * openCamera compares camera_id against CameraInfo.facing, so it selects a facing such as
     * CAMERA_FACING_BACK, not a hardware index. Opening is handed to
     * textureView.whenSurfaceAvailable, whose lambda receives the SurfaceTexture used for preview.
     */
    public void connect(Context context, int camera_id, int target_width, int target_height, ValueConsumer<Boolean> callback) {
        Logger.debug(TAG, "Connecting to camera #" + camera_id + " with " + target_width + "x" + target_height);
        textureView.whenSurfaceAvailable(surface -> onTextureAvailable(context, camera_id, target_width, target_height, callback, surface));
    }

    private void onTextureAvailable(Context context, int camera_id, int target_width, int target_height, ValueConsumer callback, SurfaceTexture surface) {
        openCamera(context, camera_id, target_width, target_height, surface, callback);
    }

    /**
     * Opens and configures the camera inside a WeakTargetTask bound to context. runOnTarget does
     * the work and returns whether every configuration step succeeded. onTargetPostExecute then
     * starts the preview and reports the outcome to callback.
     */
    @SuppressLint("StaticFieldLeak")
    private void openCamera(Context context, int camera_id, int target_width, int target_height, SurfaceTexture surface, ValueConsumer<Boolean> callback) {
        Logger.debug(TAG, "startConnectTask: " + camera_id + ", " + target_width + "x" + target_height + ", " + surface);
        new WeakTargetTask<Void, Void, Boolean, Context>(context) {
            @Override
            protected void onTargetPreExecute(Context target) {
                super.onTargetPreExecute(target);
            }

            @Override
            protected void onTargetPostExecute(Context context, Boolean result) {
                super.onTargetPostExecute(context, result);

                // Preview is attempted whenever a camera object exists, and an exception from
                // startPreview turns the reported result into false.
                if (null != camera) {
                    Logger.debug(TAG, "Try to start preview with camera #" + cameraId);
                    try {
                        camera.startPreview();
                        Logger.debug(TAG, "Camera #" + cameraId + " start preview...");
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to start preview on camera #" + cameraId);
                        e.printStackTrace();
                        result = false;
                    }
                }

                if (null != callback) callback.accept(result);
            }

            @Override
            protected Boolean runOnTarget(Context context, Void... voids) {
                Logger.debug(TAG, "Found " + Camera.getNumberOfCameras() + " cameras.");

                // Open the first camera with the requested facing
                boolean result = false;
                // Takes the first camera whose facing equals camera_id; one that fails to open is
                // logged, and the loop moves on to the next camera with that facing. cameraId
                // becomes the index i, which every later CameraInfo lookup uses.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(i, info);

                    if (info.facing != camera_id) continue;

                    Logger.debug(TAG, "Trying to obtain camera #" + i + "/" + ((info.facing == CAMERA_FACING_BACK) ? "BACK" : "FRONT") + ")");
                    try {
                        camera = android.hardware.Camera.open(i);
                        cameraId = i;
                        break;
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to obtain camera #" + i + ": " + e.getLocalizedMessage());
                    }
                }

                // Can't find camera
                if (null == camera) {
                    // No camera of the requested facing could be opened.
                    return false;
                }
                Logger.debug(TAG, "Camera #" + cameraId + " is connected.");

                try {
                    android.hardware.Camera.Parameters params = camera.getParameters();

                    // Without a preview size list no preview size can be chosen, so the connection
                    // fails.
                    List<Size> sizes = params.getSupportedPreviewSizes();
                    if (sizes == null) {
                        Logger.warn(TAG, "Can't get any supported preview sizes.");
                        return false;
                    }

                    for (Size size : sizes) {
                        Logger.warn(TAG, "[CameraSize] size: " + size.width + ", " + size.height);
                    }

                    List<Size> video_sizes = params.getSupportedVideoSizes();
                    if (null == video_sizes) {
                        Logger.warn(TAG, "Can't get any supported video sizes.");
                    } else {
                        Logger.warn(TAG, "* supported video sizes.");
                        for (Size size : video_sizes) {
                            Logger.debug(TAG, "  - " + size.width + "x" + size.height);
                        }
                    }

                    // Set specific supported size for video recording
                    if (null != video_sizes) sizes.retainAll(video_sizes);

                    // When the device lists video sizes, sizes now holds only those that are also
                    // preview sizes. Both choosers must be set before connecting: a null chooser
                    // throws, and the catch below leaves the result false.
                    previewSize = previewSizeChooser.onFindCameraSize(sizes, textureView.getWidth(), textureView.getHeight(), target_width, target_height);

                    if (null == previewSize) {
                        Logger.warn(TAG, "Can't find appropriate preview size for " + target_width + "x" + target_height);
                        return false;
                    }

                    // NV21 is the format the callback buffers below are sized for.
                    params.setPreviewFormat(ImageFormat.NV21);
                    Logger.warn(TAG, "* Set preview size to " + previewSize.width + "x" + previewSize.height);
                    params.setPreviewSize(previewSize.width, previewSize.height);

                    // Continuous video focus is set only when listed as supported; otherwise the
                    // default focus mode stays.
                    List<String> focus_modes = params.getSupportedFocusModes();
                    if (null != focus_modes && focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    params.setPreviewFrameRate(30); // frame-per-second (FPS)

                    // * exposure compensation
                    Logger.warn(TAG, "* Exposure compensation from " + params.getMinExposureCompensation() + " to " + params.getMaxExposureCompensation());
                    // Compensation 0 applies no exposure adjustment.
                    params.setExposureCompensation(0);

                    android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(cameraId, camInfo);

                    // Shutter sound is disabled only where the camera reports that it can be.
                    if (camInfo.canDisableShutterSound) {
                        camera.enableShutterSound(false);
                    }

                    // Picture sizes are not restricted to video sizes, and a null choice again
                    // fails the connection.
                    pictureSize = pictureSizeChooser.onFindCameraSize(params.getSupportedPictureSizes(), textureView.getWidth(), textureView.getHeight(), target_width, target_height);

                    if (null == pictureSize) {
                        Logger.warn(TAG, "Can't find appropriate picture size for " + target_width + "x" + target_height);
                        return false;
                    }

                    params.setPictureFormat(ImageFormat.JPEG);
                    Logger.warn(TAG, "* Set picture size to " + pictureSize.width + "x" + pictureSize.height);
                    params.setPictureSize(pictureSize.width, pictureSize.height);

                    // All settings go out in one setParameters call, so an unsupported combination
                    // throws here and is caught below.
                    camera.setParameters(params);

                    // cameraId must already be set here, because getPreviewOrientation reads
                    // CameraInfo for it.
                    updateDisplayOrientation();

                    // Preview frame buffers sized for NV21 (width * height * 3 / 2 bytes)
                    int bufferSize = previewSize.width * previewSize.height * 3 / 2;
                    // Example: a 1920x1080 preview needs 1920 * 1080 * 3 / 2 = 3,110,400 bytes per
                    // frame. Three such buffers are queued for a buffered preview callback, which
                    // releaseCamera clears.
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);

                    // The texture is bound last, so result becomes true only after every step
                    // above has succeeded.
                    camera.setPreviewTexture(surface);

                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }
        }.execute();
    }

    /**
     * Recomputes the preview rotation from the current display rotation, so it can be called again
     * after the screen turns; it does nothing while disconnected.
     */
    public void updateDisplayOrientation() {
        if (camera != null) {
            int cameraPreviewOrientation = getPreviewOrientation();
            Logger.debug(TAG, "invalidateDisplayOrientation: " + cameraPreviewOrientation);
            camera.setDisplayOrientation(cameraPreviewOrientation);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The recorder goes first because it holds the unlocked camera; releaseRecorder relocks it
     * before releaseCamera releases it.
     */
    public void disconnect() {
        Logger.debug(TAG, "Disconnecting from camera");

        releaseRecorder();
        releaseCamera();
    }

    /**
     * Does nothing when no recorder exists, so repeated calls, as in prepareRecorder followed by
     * startRecording, add no effect. reset comes before release, and camera.lock undoes the unlock
     * from prepareRecorder.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;

            if (null != camera) camera.lock();
        }
    }

    public boolean isConnected() {
        return null != camera;
    }

    /**
     * Clears the buffered preview callback and stops preview before release; afterwards
     * isConnected returns false.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Applies flash_mode only if the camera lists it, and a null support list counts as empty.
     * Only a successful setting is stored in flashMode, which stopRecording uses to replace torch
     * mode; an unsupported mode just logs the supported ones.
     */
    public void setFlashMode(String flash_mode) {
        if (null != camera) {
            Camera.Parameters p = camera.getParameters();

            List<String> flash_modes = p.getSupportedFlashModes();
            if (null == flash_modes) flash_modes = Collections.emptyList();
            if (flash_modes.contains(flash_mode)) {
                Logger.debug(TAG, "* Set flash mode to " + flash_mode);
                p.setFlashMode(flash_mode);
                camera.setParameters(p);
                flashMode = flash_mode;
            } else {
                Logger.warn(TAG, "ERROR: Flash mode doesn't support: " + flash_mode);
                Logger.warn(TAG, " * Supported flash mode: ");
                Stream.fromList(flash_modes).forEach(CameraController::logSupportedFlashMode);
            }
        }
    }

    private static void logSupportedFlashMode(String flash_mode) {
        Logger.debug(TAG, "  - " + flash_mode);
    }

    public void setPreviewSizeChooser(CameraSizeChooser preview_size_chooser) {
        this.previewSizeChooser = preview_size_chooser;
    }

    public void setPictureSizeChooser(CameraSizeChooser picture_size_chooser) {
        this.pictureSizeChooser = picture_size_chooser;
    }

    /**
     * Rotation hint for the recorder, from the sensor orientation and the display rotation.
     * Example: a back camera with sensor 90 and display ROTATION_270 gives (90 - 270 + 360) % 360
     * = 180. When ViewUtils.isTablet() is true, a front camera gets fixed values instead: 0 at
     * display 90 and 180 at display 270.
     */
    private int getRecorderOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = fragment.getActivity().getWindowManager()
                .getDefaultDisplay()
                .getRotation();

        int degree = 0;
        // Any other rotation value leaves degree at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        int orientation = 0;
        if (ViewUtils.isTablet()) {
            if (info.facing != CAMERA_FACING_FRONT) {
                orientation = (info.orientation - degree + 360) % 360;
            } else if (degree == 90) {
                orientation = 0;
            } else if (degree == 270) {
                orientation = 180;
            } else {
                orientation = (info.orientation - degree + 360) % 360;
            }
        } else {
            orientation = (info.orientation - degree + 360) % 360;
        }

        Logger.debug(TAG, "getCameraRecorderOrientation { info: " + info.orientation + ", degree: " + degree + ", orientation: " + orientation + " }");

        return orientation;
    }

    /**
     * Display rotation for the preview, also reused by SavePictureTask. Front cameras add the
     * display angle and then negate the sum to undo the mirror: sensor 270 at display 90 gives
     * (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. Back cameras subtract instead: sensor 90 at
     * display 0 gives 90.
     */
    private int getPreviewOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        WindowManager wm = fragment.getActivity().getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();

        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        int orientation;

        if (info.facing == CAMERA_FACING_FRONT) {
            orientation = (info.orientation + degree) % 360;
            orientation = (360 - orientation) % 360;  // compensate the mirror
        } else {  // back-facing
            orientation = (info.orientation - degree + 360) % 360;
        }

        Logger.debug(TAG, "getCameraPreviewOrientation { info: " + info.orientation + ", degree: " + degree + ", orientation: " + orientation);

        return orientation;
    }

    /**
     * While disconnected nothing happens, and the callback is never invoked.
     */
    public void takePicture(int width, int height, ValueConsumer<File> callback) {
        Logger.debug(TAG, "taking picture ...");
        if (camera != null) {
            camera.takePicture(null, null, (data, camera) -> onPictureTaken(callback, data, camera));
        }
    }

    /**
     * Saving is skipped, and the callback never runs, if the fragment is no longer added.
     */
    private void onPictureTaken(ValueConsumer callback, byte[] data, Camera camera) {
        if (fragment.isAdded()) {
            new SavePictureTask(this, callback).execute(data);
        }
    }

    /**
     * Decodes the JPEG bytes and writes a rotated, and for front cameras mirrored, copy to a new
     * JPEG file. It then reports that file, or null if saving failed, to callback.
     */
    public static class SavePictureTask extends WeakTargetTask<byte[], Void, File, CameraController> {

        private final ValueConsumer<File> callback;

        public SavePictureTask(CameraController controller, ValueConsumer<File> callback) {
            super(controller);
            this.callback = callback;
        }

        @Override
        protected File runOnTarget(CameraController controller, byte[]... data) {
            // Calculate image orientation
            Bitmap bitmap = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // The transforms compose as follows: the image is rotated by orientation, then by 90,
            // then flipped horizontally for front cameras. Example: a front camera at preview
            // orientation 90 maps to 180, so pixels turn 180 + 90 = 270 degrees and are then
            // mirrored. Orientation 180 or 270 maps to 0, which leaves 90 degrees plus the mirror.
            Matrix matrix = new Matrix();
            matrix.preRotate(90);
            int orientation = controller.getPreviewOrientation();
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(controller.cameraId, info);
            if (CAMERA_FACING_FRONT == info.facing) {
                Matrix flip_matrix = new Matrix();
                // front facing: flip horizontally (vertical axis)
                flip_matrix.postScale(-1, 1);
                matrix.postConcat(flip_matrix);
                // The DeviceUtils check forces 180 whatever the orientation; any orientation other
                // than 0, 90, 180 or 270 is kept as it is.
                if (DeviceUtils.isNexus5X() || orientation == 0 || orientation == 90) {
                    orientation = 180;
                } else if (orientation == 180 || orientation == 270) {
                    orientation = 0;
                }
                matrix.preRotate(orientation);
            } else {
                // Back cameras get only the fixed 90-degree turn, unless the DeviceUtils check
                // holds, which adds 180 for 270 degrees in total.
                if (DeviceUtils.isNexus5X()) {
                    orientation = 180;
                    matrix.preRotate(orientation);
                }
            }

            Logger.debug(TAG, "* picture taken: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", orientation: " + controller.getPreviewOrientation() + " -> " + orientation);

            // createBitmap can return the source bitmap itself, so the source is recycled only
            // when a new bitmap was made.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            if (rotatedBitmap != bitmap) {
                bitmap.recycle();
            }

            File file = FileUtils.createFile("jpg");

            // The rotated bitmap is recycled after every save attempt, so only the file remains;
            // an IOException yields null.
            try {
                BitmapUtils.saveBitmap(rotatedBitmap, file, Bitmap.CompressFormat.JPEG);
                Logger.debug(TAG, "* picture taken: " + file + ":" + rotatedBitmap.getWidth() + "x" + rotatedBitmap.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                rotatedBitmap.recycle();
            }

            return file;
        }

        @Override
        protected void onTargetPostExecute(CameraController controller, File file) {
            if (null != callback) callback.accept(file);
        }
    }

    /**
     * Mutes the streams, prepares and starts a recorder, and restores volume in finally on every
     * path, so the streams are muted only while prepare and start run. Any failure returns false
     * with the recorder released. on_max_duration runs when the limit, in milliseconds, is
     * reached.
     */
    public boolean startRecording(boolean has_audio_source, int duration, Action on_max_duration) {
        Logger.debug(TAG, "start recording...");
        Logger.debug(TAG, " - prepare recording... has_audio_source: " + has_audio_source + ", " +  duration);

        try {
            muteSystemSounds();

            long startTime = System.currentTimeMillis();

            if (!prepareRecorder(has_audio_source, duration)) { // duration in milliseconds
                Logger.warn(TAG, "* failed preparing MediaRecorder");
                releaseRecorder();
                return false;
            }

            Logger.debug(TAG, "- MediaRecorder is prepared: " + (System.currentTimeMillis() - startTime) + " (ms)");

            recorder.setOnInfoListener((mr, what, extra) -> onRecorderInfo(on_max_duration, mr, what, extra));

            try {
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                releaseRecorder();
                return false;
            }
        } finally {
            restoreVolume();
        }
        return true;
    }

    /**
     * Only the max-duration info code triggers the action; every other code is ignored.
     */
    private static void onRecorderInfo(Action on_max_duration, MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            on_max_duration.call();
        }
    }

    /**
     * Returns true when nothing is recording. A lit torch is switched back to the last mode stored
     * by setFlashMode, and the listeners are cleared before stop so none fires during teardown.
     * MediaRecorder.stop throws if no valid data was recorded, giving false; either way the
     * recorder is released and volume restored.
     */
    public boolean stopRecording() {
        Logger.debug(TAG, "stop recording...");

        if (null == recorder) return true;

        muteSystemSounds();

        try {
            Camera.Parameters p = camera.getParameters();
            if ("torch".equals(p.getFlashMode())) {
                p.setFlashMode(flashMode);
                camera.setParameters(p);
            }
            recorder.setOnInfoListener(null);
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseRecorder(); // release the recorder object
            restoreVolume();
        }

        return true;
    }

    /**
     * Set by the last prepareRecorder call, so it may name a file whose recording failed or has
     * not yet stopped.
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Null until openCamera chooses a size.
     */
    public Size getPreviewSize() {
        return previewSize;
    }
}
