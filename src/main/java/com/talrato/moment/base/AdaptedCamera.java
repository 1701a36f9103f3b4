/*
 * Wraps the legacy android.hardware.Camera API so one screen can open a front or back camera, show
 * its preview in a container sized to the screen, and take pictures. The open and switchFacing
 * calls lead to openCamera, which opens the device, sets orientation, flash and focus, then calls
 * setupPreview. setupPreview picks a size that works for both preview and picture, resizes the
 * container, and adds a TextureView. Preview starts only when that view's surface is ready, and
 * that is when the callback gets true. The callback gets false when the camera is busy, no size
 * matches, or opening or starting the preview fails.
 */
package com.talrato.moment.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.util.DeviceFeatures;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.callback.ResultCallback;

import java.util.List;

public class AdaptedCamera {

	public enum Facing {
		BACK, FRONT 
	}
	
	public enum FlashMode {
		OFF(Camera.Parameters.FLASH_MODE_OFF), ON(Camera.Parameters.FLASH_MODE_ON), AUTO(Camera.Parameters.FLASH_MODE_AUTO);
		String value;
		FlashMode(String value) {
			this.value = value;
		}
	};
	
	public interface PhotoCallback {
		void onPictureTaken(byte[] bytes);
	}

	private final static String TAG = AdaptedCamera.class.getSimpleName();

	private Facing facing;

	private FlashMode flashMode;

	private ViewGroup container;

	private CameraPreview preview;
	
	/**
	 * Display-oriented camera dimensions from adjustLayout: width and height are swapped in
	 * portrait, and the values are taken before any scaling to the screen.
	 */
	private Point previewSize;

	/**
	 * Current cameras' orientation in degree
	 */
	private int rotation;

	/**
	 * Context from where the camera is created
	 */
	private final Context context;

	/**
	 * Callback function after preview is set up
	 */
	private ResultCallback<Boolean> callback;

	private boolean continuousFocus;

	private boolean flashAvailable;

	// Set once a failed preview start has reopened the camera, so a second failure ends there.
	private boolean previewRetried;

	/**
	 * Camera instance
	 */
	private static Camera camera;

	public AdaptedCamera(Context context) {
		this.facing = Facing.FRONT;
		this.flashMode = FlashMode.OFF;
		this.previewSize = new Point();
		this.context = context;
	}

	public void open(ViewGroup container) {
		open(null, container);
	}

	/**
	 * A null facing keeps the current one, and a front-only device always forces FRONT.
	 * previewRetried is reset so each new open gets its own single retry.
	 */
	public void open(Facing facing, ViewGroup container) {
		if (DeviceFeatures.isFrontCameraOnly()) {
			facing = Facing.FRONT;
		}
		if (facing != null) {
			this.facing = facing;
		}
		this.container = container;
		previewRetried = false;
		openCamera();
	}

	public void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}

	public void startPreview() {
		if (camera != null) {
			try {
				camera.startPreview();
			} catch (RuntimeException e) {
				FileLog.logError(e);
			}
		}
	}

	/**
	 * Does nothing when no camera is open. Otherwise it clears the container's views, drops the
	 * preview view and releases the shared camera, so the next open must build a new preview.
	 */
	public void release() {
		if (camera != null) {
			if (container != null)
				container.removeAllViews();
			if (preview != null)
				preview = null;
			camera.release();
			camera = null;
		}
	}

	public void setCallback(ResultCallback<Boolean> callback) {
		this.callback = callback;
	}

	/**
	 * 前鏡頭不支援 flash
	 */
	public FlashMode getFlashMode() {
		return flashMode;
	}

	/**
	 * 前鏡頭不支援 flash
	 */
	public void setFlashMode(FlashMode value) {
		// The flash is set only for a non-front camera, and the mode is applied to the camera at
		// once. This needs an open camera.
		if (!Facing.FRONT.equals(facing)) {
			flashMode = value;
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(flashMode.value);
			camera.setParameters(params);
		}
	}

	public boolean isFrontFacing() {
		return Facing.FRONT.equals(facing);
	}
	
	/**
	 * Reflects the camera opened last: true when its parameters reported a flash mode at all.
	 */
	public boolean hasFlash() {
		return flashAvailable;
	}

	public boolean hasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	/**
	 * @return a {@link Facing} value
	 */
	public Facing toggleFacing() {
		// On a front-only device this always asks for FRONT, so switchFacing does nothing once
		// FRONT is already set.
		return switchFacing(DeviceFeatures.isFrontCameraOnly() ? Facing.FRONT : Facing.FRONT.equals(facing) ? Facing.BACK : Facing.FRONT);
	}

	public Facing switchFacing(Facing facing) {
		if (!this.facing.equals(facing)) {
			if (camera != null) {
				stopPreview();
				release();
			}
			this.facing = facing;
			openCamera();
		}
		// Returns the requested facing, even if openCamera then forced a different one, such as
		// BACK on a single-camera device.
		return facing;
	}

	public void takePicture(final PhotoCallback photoCallback) {
		if (camera != null && photoCallback != null) {
			try {
				// The PictureCallback is passed as the third argument, the JPEG callback, so the
				// bytes handed on are the compressed image. Any RuntimeException from takePicture
				// is dropped, and then the callback is never called.
				camera.takePicture(null, null, new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] bytes, Camera camera) {
						photoCallback.onPictureTaken(bytes);
					}
				});
			} catch (RuntimeException e) {
			}
		}
	}
	
	public Point getPreviewSize() {
		return previewSize;
	}

	/**
	 * Create camera instance and set up preview
	 */
	private void openCamera() {
		try {
			int cameraCount = Camera.getNumberOfCameras();
			Logger2.info(TAG, "numberOfCameras: " + cameraCount);

			// With one camera BACK is assumed, but a front-only device then overrides that to
			// FRONT.
			if (cameraCount == 1) {
				facing = Facing.BACK;
			}
			if (DeviceFeatures.isFrontCameraOnly()) {
				facing = Facing.FRONT;
			}

			int cameraId = findCameraId(facing);

			camera = Camera.open(cameraId);

			// This must run before parameters.setRotation below, because it also sets the rotation
			// field that setRotation reads.
			int rotation = computeDisplayRotation(cameraId);
			camera.setDisplayOrientation(rotation);

			Logger2.info(TAG, "CameraRotation: " + rotation);

			Camera.Parameters parameters = camera.getParameters();
			flashAvailable = (parameters.getFlashMode() != null);
			// 前鏡頭無法使用 flash
			if ((Facing.FRONT.equals(facing) || cameraCount == 1) && flashAvailable) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			// Sets the rotation recorded in saved pictures, which can differ from the display
			// orientation for a front camera.
			parameters.setRotation(this.rotation);

			continuousFocus = enableContinuousFocus(parameters);

			camera.setParameters(parameters);
			setupPreview();
		} catch (RuntimeException e) {
			FileLog.logError(e);
			// The busy alert shows only when Camera.open itself failed. A failure after opening
			// releases the camera and reports false to the callback.
			if (camera == null) {
				showCameraBusy();
			} else {
				release();
				if (callback != null) {
					callback.onResult(false);
				}
			}
		} catch (Exception e) {
			FileLog.logError(e);
		}
	}

	/**
	 * The local previewSize hides the Point field of the same name. Both sizes are mutable
	 * Camera.Size objects from the parameters, and they are changed in place.
	 */
	private void setupPreview() {
		boolean finish = false;
		if (preview != null) {
			preview = null;
		}

		Camera.Parameters parameters = camera.getParameters();
		
		Camera.Size pictureSize = parameters.getPictureSize();
		Camera.Size previewSize = parameters.getPreviewSize();
		
		Logger2.debug(TAG, "setupCameraPreview { picture (" + pictureSize.width + ", " + pictureSize.height + "), preview (" + previewSize.width + ", " + previewSize.height + ") }");
		
		if (previewSize.width != 0 && previewSize.height != 0) {
			// Keeps the camera's current preview size when the picture sizes include it too. The
			// loop does not break, but every match has the same dimensions, so the result is the
			// same.
			List<Camera.Size> pSizes = parameters.getSupportedPictureSizes();
			for (Camera.Size size : pSizes) {
				if (size.width == previewSize.width && size.height == previewSize.height) {
					pictureSize.width = size.width;
					pictureSize.height = size.height;
					finish = true;
				}
			}
		}

		if (!finish) {
			List<Camera.Size> prvSizes = parameters.getSupportedPreviewSizes();
			// Fallback: takes the first preview size, in list order, that is also a picture size
			// and no wider than 720. Example: preview sizes 1280x720 and 640x480, both in the
			// picture list. 1280 is skipped and 640x480 is used.
			loop: for (Camera.Size prv : prvSizes) {
				for (Camera.Size pic : parameters.getSupportedPictureSizes()) {
					if (pic.width == prv.width && pic.height == prv.height) {
						if (pic.width > 720) 
							continue;
						
						pictureSize.width = prv.width;
						pictureSize.height = prv.height;
						finish = true;
						break loop;
					}
				}
			}
		}

		Logger2.debug(TAG, "setupCameraPreview { picture (" + pictureSize.width + ", " + pictureSize.height + "), preview (" + pictureSize.width + ", " + pictureSize.height + ") }");
		
		// No matching size is treated as no usable camera.
		if (!finish) {
			showCameraBusy();
		} else {
			// Picture and preview are given the same dimensions, so the preview shows the framing
			// of the photo.
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			parameters.setPreviewSize(pictureSize.width, pictureSize.height);

			camera.setParameters(parameters);

			adjustLayout(pictureSize.width, pictureSize.height);

			if (preview == null) {
				// The view is built on the container's own context. Its surface listener starts
				// the preview later, once the view is attached and its texture exists.
				preview = new CameraPreview(container.getContext());
			}
			container.removeAllViews();
			container.addView(preview);
		}
	}
	
	/**
	 * Scales the camera frame to fill the screen's width or its height below the status bar,
	 * whichever needs the smaller scale, keeping the aspect ratio. Example: 640x480 in portrait
	 * becomes 480x640. With a 1080x1920 screen and a 60 px status bar, ratioX is 2.25 and ratioY
	 * is about 2.9, so the container becomes 1080x1440.
	 */
	private void adjustLayout(int w, int h) {
		if (ScreenUtil.isPortrait()) {
			int temp = w;
			w = h;
			h = temp;
		}
		previewSize.set(w, h);
		float ratioX = (float) ScreenUtil.getScreenWidth() / w;
		float ratioY = (float) (ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight()) / h;
		if (ratioX < ratioY) {
			// Compound assignment truncates the scaled float back to int. The side that fills the
			// screen is then set exactly, so rounding cannot leave a gap.
			w *= ratioX;
			h *= ratioX;
			w = ScreenUtil.getScreenWidth();
		} else {
			h *= ratioY;
			w *= ratioY;
			h = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight();
		}
		// The container's parent must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		params.width = w;
		params.height = h;
		container.setLayoutParams(params);
	}
	
	/**
	 * Returns the index of the first camera with the requested facing, or -1 when none matches.
	 */
	private int findCameraId(Facing facing) {
		int cameraId = -1;
		// Search for the camera with the requested facing
		int type = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == type) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * orientation是裝置內部感應出來的旋轉角度，為了要回到垂直狀態必須做反方向的轉。
	 * setDisplayOrientation() 只影響預覽畫面的顯示
	 */
	private int computeDisplayRotation(int cameraId) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		// The context must be an Activity. Otherwise the ClassCastException is caught as a
		// RuntimeException in openCamera.
		Activity activity = (Activity) context;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example for a front camera with sensor orientation 270 and display ROTATION_90:
			// rotation becomes (270+90)%360 = 0 and the display result is 0. A back camera with
			// orientation 90 at ROTATION_0 gives (90-0+360)%360 = 90 for both values.
			this.rotation = (info.orientation + degrees) % 360;
			result = (360 - this.rotation) % 360; // compensate the mirror
		} else {
			result = (info.orientation - degrees + 360) % 360;
			this.rotation = result;
		}
		return result;
	}

	/**
	 *  surface creation callback
	 *
	 */
	private class CameraPreview extends TextureView {

		private SurfaceTexture surfaceTexture;
		
		public CameraPreview(Context context) {
			super(context);
			setSurfaceTextureListener(surfaceListener);
		}
	
		TextureView.SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {
	
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}
	
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Logger2.debug(TAG, "setupCameraPreview (" + width + ", " + height + ")");
				
				surfaceTexture = surface; 
				try {
					// Preview is stopped before the texture is attached. A failure releases the
					// camera and runs openCamera again once; a second one reports false.
					camera.stopPreview();
					camera.setPreviewTexture(surfaceTexture);
					camera.startPreview();
					previewRetried = false;
	
					if (callback != null) {
						callback.onResult(true);
					}
				} catch (Exception e) {
					release();
					if (!previewRetried) {
						previewRetried = true;
						openCamera();
					} else if (callback != null) {
						callback.onResult(false);
					}
				}
			}
	
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				Logger2.debug(TAG, "onSurfaceTextureDestroyed");
				// Returning true lets the TextureView release the SurfaceTexture itself. The
				// camera is not stopped here.
				return true;
			}
	
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	
			}
		};
	}
	
	private void showCameraBusy() {
		AlertBuilder.create(context).setMessage(R.string.camera_be_used).build().show();
		if (callback != null) {
			callback.onResult(false);
		}
	}

	/**
	 * Sets continuous-picture focus only when the camera lists it. A null list of modes counts as
	 * unsupported.
	 */
	private boolean enableContinuousFocus(Camera.Parameters parameters) {
		List<String> supportedModes = parameters.getSupportedFocusModes();
		boolean continuousFocusAvailable = supportedModes != null && supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		if (continuousFocusAvailable) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		return continuousFocusAvailable;
	}
}
