/*
 * Called by the platform camera with the picture's bytes; the owner's state listener, if set,
 * hears "captured" before the listener gets the data.
 */
package com.talrato.moment.base;

import android.hardware.Camera;

/**
 * Hands the picture that TalratoCamera took to its PhotoListener.
 */
final class PhotoCaptureCallback implements Camera.PictureCallback {
	private final TalratoCamera owner;
	private final PhotoListener listener;

	PhotoCaptureCallback(TalratoCamera owner, PhotoListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (owner.stateListener != null) owner.stateListener.onValue("captured");
		// Without a listener the picture is dropped.
		if (listener != null) listener.onPhotoTaken(data);
	}
}
