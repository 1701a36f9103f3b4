package com.talrato.moment.framework.unity;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A video texture that Unity draws: a SurfaceTexture made on Unity's GL texture id, and the
 * Surface a player decodes into. Unity pulls the newest decoded frame into its texture with
 * updateTexture, on its GL thread.
 */
public class VrTexture {
	protected final int textureId;
	protected int width, height;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private volatile boolean frameAvailable;

	public VrTexture(int textureId, int width, int height) {
		this.textureId = textureId;
		this.width = width;
		this.height = height;
	}

	/** Makes the SurfaceTexture on Unity's texture. */
	public void init() {
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(texture -> frameAvailable = true);
	}

	/** Opens the Surface that players draw into. */
	public void start() {
		surface = new Surface(surfaceTexture);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		surfaceTexture.setDefaultBufferSize(width, height);
	}

	/** null until start. */
	public Surface getSurface() {
		return surface;
	}

	/** Latches the newest decoded frame into Unity's texture, when one came since the last. */
	public void updateTexture() {
		if (surfaceTexture != null && frameAvailable) {
			frameAvailable = false;
			surfaceTexture.updateTexImage();
		}
	}
}
