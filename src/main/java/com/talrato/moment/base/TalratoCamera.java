/*
 * Drives the older android.hardware.Camera API for a live preview that sits inside a
 * caller-supplied container. attachPreview, or startPreview when no camera is open, leads to
 * setupPreview. setupPreview opens the camera chosen by direction and sets its rotation, flash,
 * focus and picture size. It then resizes the container to the preview's aspect ratio and puts a
 * CameraPreview inside it. The camera, preview, container, direction and flashSupported fields are
 * shared across these steps. setFlashMode needs a camera already opened by setupPreview.
 * switchCamera and releaseCamera tear the camera down, and the shorter-named methods near the end
 * delegate to the main ones.
 */
package com.talrato.moment.base;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.util.DeviceUtil;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.MessageDialog;

import java.util.List;

public class TalratoCamera {
	private static final String TAG = TalratoCamera.class.getSimpleName();

	/**
	 * Declaration order matters: setupPreview passes ordinal() to Camera.open as the camera id, so
	 * BACK opens id 0 and FRONT opens id 1.
	 */
	public enum Direction {
		BACK, FRONT
	}
	
	private CameraPreview preview;

	private Direction direction = Direction.FRONT;
	private Camera camera;
	ValueCallback<String> stateListener;

	private ViewGroup container;
	private final Context context;
	private boolean flashSupported;
	/**
	 * This is the last mode requested through setFlashMode. setupPreview never applies it, and
	 * only switches the flash off on front or single cameras.
	 */
	private FlashMode flashMode = FlashMode.OFF;
	private boolean focusContinuous;

	public TalratoCamera(Context context) {
		this.context = context;
	}

	public static enum FlashMode {
		OFF(Camera.Parameters.FLASH_MODE_OFF),
		ON(Camera.Parameters.FLASH_MODE_ON), 
		AUTO(Camera.Parameters.FLASH_MODE_AUTO);
		
		/**
		 * The Camera.Parameters flash-mode string handed to Parameters.setFlashMode.
		 */
		String value;
		
		private FlashMode(String source) {
			value = source;
		}
	}

	/**
	 * On front-only devices the direction is forced to FRONT; otherwise the current direction is
	 * kept. The container is stored before setupPreview runs, because setup resizes it and adds
	 * the preview to it.
	 */
	public final void attachPreview(ViewGroup container) {
		Direction enforced = null;
		
		// Check Camera features
		if (DeviceUtil.isFrontCameraOnly()) {
			enforced = Direction.FRONT;
		}
		
		// set direction
		if (enforced != null) {
			direction = enforced;
		}
		
		this.container = container;
		setupPreview();
	}

	public final void pausePreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public final void resumePreview() {

		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * Does nothing when no camera is held, so repeated calls are harmless. The container's views,
	 * including the CameraPreview, are removed along with the camera.
	 */
	public final void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
			container.removeAllViews();
			preview = null;
		}
	}

	public final void setStateListener(ValueCallback<String> listener) {
		this.stateListener = listener;
	}
	
	public final FlashMode getFlashMode() {
		return flashMode;
	}

	/**
	 * Calls are ignored while the front camera is active. Otherwise the mode is stored and applied
	 * at once, which needs an open camera.
	 */
	public final void setFlashMode(FlashMode flashMode) {
		if (Direction.FRONT.equals(direction)) {
			return;
		}
		
		this.flashMode = flashMode;
		
		Camera.Parameters params = camera.getParameters();
	    params.setFlashMode(flashMode.value);
	    camera.setParameters(params);
	}

	public final boolean isFrontCamera() {
		return Direction.FRONT.equals(direction);
	}
	
	public final boolean isFlashSupported() {
		return flashSupported;
	}
	
	public static boolean hasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	public static boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}
	
	public final Direction switchCamera() {
		// On a front-only device the result is always FRONT. Otherwise FRONT becomes BACK and BACK
		// becomes FRONT. When the result equals the current direction, nothing is reopened, and
		// the direction is still returned.
		Direction newDirection = !DeviceUtil.isFrontCameraOnly() && Direction.FRONT.equals(direction) ? Direction.BACK : Direction.FRONT;
		
		if (!direction.equals(newDirection)) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			direction = newDirection;
			setupPreview();
		}
		
		return newDirection;
	}

	/* the older face camera's names: the preview in the activity's camera frame (face_camera_layout),
	   opened there the first time and after a close, the callback run once it shows; a pause, a
	   close, the facing and the flash */
	public final void startPreview(Runnable started) {
		// With no open camera, the preview is attached to the face_camera_layout view of the
		// hosting activity, so context must be an Activity. The callback runs only if a camera is
		// open afterwards.
		if (camera == null) attachPreview((ViewGroup) ((Activity) context).findViewById(R.id.face_camera_layout));
		else camera.startPreview();
		if (camera != null && started != null) started.run();
	}

	public final void stopPreview() {
		pausePreview();
	}

	public final void closeCamera() {
		releaseCamera();
	}

	public final void release() {
		releaseCamera();
	}

	public final boolean isFrontFacing() {
		return isFrontCamera();
	}

	public final boolean hasFlash() {
		return isFlashSupported();
	}

	public final void takePicture(PhotoListener listener) {
		if (camera != null) {
			try {
				// A RuntimeException thrown by takePicture is caught and dropped, so the caller
				// gets no error signal from this method.
				camera.takePicture(null, null, new PhotoCaptureCallback(this, listener));
			} catch (RuntimeException e) {
			}
		}
	}

	private void setupPreview() {
		try {
			boolean autoFocus = false;

			int count = Camera.getNumberOfCameras();
			
				// A device with one camera is set to BACK, so the camera at id 0 opens.
				if (count == 1) {
					direction = Direction.BACK;
				}
				
				// Open camera by direction
				camera = Camera.open(direction.ordinal());
				camera.setDisplayOrientation(90);
				
				Camera.Parameters params = camera.getParameters();
				// Flash support is inferred from getFlashMode returning a value at all.
				flashSupported = params.getFlashMode() != null;


				// Front or single cameras get flash off and rotation 270; a back camera among
				// several gets 90. For example, with two cameras and direction BACK, the rotation
				// is 90.
				if (Direction.FRONT.equals(direction) || count == 1) {
			    	if (flashSupported) {
		    	    	params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			    	}
					
					// Rotate image for front camera or a single camera
					params.setRotation(270);
				}
				else {
					params.setRotation(90);
				}
				
				List<String> supportedFocusModes = params.getSupportedFocusModes();
				
				if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					autoFocus = true;
				}
				focusContinuous = autoFocus; 

				camera.setParameters(params); 

				if (preview != null) {
					preview = null;
				}
				
				// Parameters are re-read after the first setParameters, so the picture size below
				// comes from the preview size the camera actually applied.
				Camera.Parameters nexusParams = camera.getParameters();

				Camera.Size nexusPicSize = nexusParams.getPictureSize();
				Camera.Size nexusPreviewSize = nexusParams.getPreviewSize();
				
				nexusParams.getSupportedPictureSizes();
				nexusParams.getSupportedPreviewSizes();
				
				Logger.debug(TAG, "setupCameraPreview { picture (" + nexusPicSize.width + ", " + nexusPicSize.height + "), preview (" + nexusPreviewSize.width + ", " + nexusPreviewSize.height + ") }");
				
				// The picture size is made equal to the preview size; for example, a 1280x720
				// preview gives 1280x720 pictures.
				nexusParams.setPictureSize(nexusPreviewSize.width, nexusPreviewSize.height);
				camera.setParameters(nexusParams);
				
				RelativeLayout.LayoutParams lp;
				
				
				// Both branches divide the long side by the short side. For a 1280x720 preview the
				// ratio is about 1.778, so on a 1080-pixel-wide screen the container becomes 1080
				// wide and (int)(1.778*1080) = 1920 tall. The container's layout params must be
				// RelativeLayout.LayoutParams, or the cast fails.
				if (nexusPreviewSize.width > nexusPreviewSize.height) {
					float ratio = (float) nexusPreviewSize.width / (float) nexusPreviewSize.height;
					
					int width = ScreenUtil.getScreenWidth(context);
					lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
					lp.width = width;
					lp.height = (int) (ratio * width);
					container.setLayoutParams(lp);
				}
				else {
					// Correct the container's height before attaching the camera preview
					float ratio = (float) nexusPreviewSize.height / (float) nexusPreviewSize.width;
					
					int width = ScreenUtil.getScreenWidth(context);
					lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
					lp.width = width;
					lp.height = (int) (ratio * width);
					container.setLayoutParams(lp);
				}
				preview = new CameraPreview(this, container.getContext(), camera);

				// Old children are removed first so only the new preview is shown.
				// setZOrderMediaOverlay, a SurfaceView method, places its surface above the
				// window's media surfaces.
				container.removeAllViews();
				container.addView(preview);
				preview.setZOrderMediaOverlay(true);
		} catch (RuntimeException e) {
			// A failure after the camera opened restarts its preview. A failure with no camera,
			// such as another app holding it, shows the camera_be_used dialog, which needs context
			// to be an Activity. Other exceptions are only logged.
			if (camera != null) {
				// Recover the preview if we catch any exception
				camera.startPreview();
			} else {
				MessageDialog.create((Activity) context).setMessage(R.string.camera_be_used).build().show();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
