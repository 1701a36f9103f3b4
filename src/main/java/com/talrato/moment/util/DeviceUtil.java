package com.talrato.moment.util;

import android.hardware.Camera;

/**
 * What the device's hardware offers (the older camera asks it).
 */
public class DeviceUtil {

	/**
	 * True when the device has cameras and none of them faces back.
	 */
	public static boolean isFrontCameraOnly() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return false;
		}
		return count > 0;
	}
}
