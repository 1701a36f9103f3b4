/*
 * Keeps the surface texture delivered by the TextureView callbacks and lets callers wait for it.
 * whenSurfaceAvailable runs its callback at once when a texture is held. Otherwise it stores the
 * callback, which runs once on the next onSurfaceTextureAvailable and is then cleared.
 */
package com.talrato.moment.ui.capture.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
  private static final String TAG = CameraTextureView.class.getSimpleName();

  private SurfaceTexture surfaceTexture;
  private ValueConsumer<SurfaceTexture> pendingCallback;

  public CameraTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    Logger.debug(TAG, "onSurfaceTextureAvailable: " + width + "" + height);
    this.surfaceTexture = surfaceTexture;
    if (pendingCallback != null) {
      pendingCallback.accept(surfaceTexture);
      pendingCallback = null;
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    Logger.debug(TAG, "onSurfaceTextureSizeChanged: " + width + "" + height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    Logger.debug(TAG, "onSurfaceTextureDestroyed");
    this.surfaceTexture = null;
    // Returning false tells TextureView not to release the texture itself. The field is cleared,
    // so getSurfaceTexture returns null until a new texture arrives.
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  @Override
  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public void whenSurfaceAvailable(ValueConsumer<SurfaceTexture> callback) {
    if (surfaceTexture != null) {
      callback.accept(surfaceTexture);
    } else {
      // Only one pending callback is kept, so a second call made before the texture is available
      // replaces the first.
      this.pendingCallback = callback;
    }
  }
}
