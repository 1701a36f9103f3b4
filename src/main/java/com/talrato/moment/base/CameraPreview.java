package com.talrato.moment.base;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface that shows TalratoCamera's preview: the preview starts once the surface exists and
 * restarts when it changes. The camera's state listener is told "previewing", or "failed" when the
 * camera can't show on the surface.
 */
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CameraPreview.class.getSimpleName();
	private final TalratoCamera owner;
	private final Camera camera;

	CameraPreview(TalratoCamera owner, Context context, Camera camera) {
		super(context);
		this.owner = owner;
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) return;
		try {
			camera.stopPreview();
		} catch (RuntimeException e) {
			// not previewing yet
		}
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			if (owner.stateListener != null) owner.stateListener.onValue("previewing");
		} catch (IOException | RuntimeException e) {
			Logger.debug(TAG, "preview failed: " + e);
			if (owner.stateListener != null) owner.stateListener.onValue("failed");
		}
	}
}
