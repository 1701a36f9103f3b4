/*
 * UnityPlayer subclass that pauses through a two-thread executor so that a resume arriving first
 * can cancel the pause, and that moves its own view between a base container and other containers.
 * pause submits pauseUnityPlayer; resume cancels any queued pause and resumes under the same lock,
 * and every window attach triggers resume. The first container passed to attachToContainer becomes
 * the base that the detach methods return the view to. The GL renderer callbacks are empty.
 */
package com.talrato.moment.framework.unity;

import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.base.Logger2;
import com.talrato.moment.callback.ResultCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrappedUnityPlayer extends UnityPlayer implements GLSurfaceView.Renderer {

  private static final String TAG = WrappedUnityPlayer.class.getSimpleName();

  /**
   * Shut down in quit, after which it accepts no new pause tasks.
   */
  private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
  static {
    try {
      // A missing library is only reported on standard error and does not stop the class from
      // loading.
      System.loadLibrary("Image");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library failed to load.\n" + e);
    }
  }

  private ViewGroup baseContainer;
  /**
   * The most recently submitted pause; resume and the next pause cancel it when it has not
   * finished.
   */
  private Future<Void> pendingPause = null;
  /**
   * Held around both super.pause and super.resume so a running pause and a resume never overlap.
   */
  private final Object pauseLock = new Object();

  public WrappedUnityPlayer(ContextWrapper ctx) {
    super(ctx);

    setContentDescription("WrappedUnityPlayer");
    addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        Logger2.debug(TAG, "onViewAttachedToWindow : " + WrappedUnityPlayer.this.getParent());
        // Every attach to a window resumes the player and cancels any pause still queued.
        resume();
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        Logger2.debug(TAG, "onViewDetachedFromWindow : " + WrappedUnityPlayer.this.getParent());
      }
    });
  }

  private void cancelPendingPause() {
    if (pendingPause != null && !pendingPause.isDone()) {
      pendingPause.cancel(true);
    }
  }

  @Override
  public void quit() {
    super.quit();
    executor.shutdown();
  }

  @Override
  public void pause() {
    Logger2.debug(TAG, "pause");
    cancelPendingPause();
    pendingPause = executor.submit(this::pauseUnityPlayer);
  }

  final Void pauseUnityPlayer() {
    synchronized (pauseLock) {
      // cancel(true) interrupts the task; one blocked on pauseLock sees the flag once it gets the
      // lock and skips the pause.
      if (!Thread.currentThread().isInterrupted()) {
        super.pause();
      }
    }
    return null;
  }

  @Override
  public void resume() {
    Logger2.debug(TAG, "resume");
    cancelPendingPause();
    synchronized (pauseLock) {
      super.resume();
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  public void attachToContainer(ViewGroup container) {
    // Only the first container ever passed is kept as the base.
    if (baseContainer == null) {
      baseContainer = container;
    }
    ViewGroup prev = (ViewGroup) getParent();
    if (prev == null) {
      // Index 0 places the player beneath the container's other children.
      container.addView(this, 0);
    } else if (prev == container) {
      Logger2.debug(TAG, "Identical container won't be attached : " + container);
      // Returns before setVisibility, so a view hidden while already in this container stays
      // hidden.
      return;
    } else {
      prev.removeView(this);
      container.addView(this, 0);
    }

    Logger2.verbose(TAG, String.format(Locale.ENGLISH,
        "attached :: container: %s [ size(%d, %d), params(%d, %d)], prev_container: %s(%d, %d)",
        container,
        container.getWidth(), container.getHeight(),
        container.getLayoutParams().width, container.getLayoutParams().height,
        prev, prev != null ? prev.getLayoutParams().width : 0, prev != null ? prev.getLayoutParams().height : 0));

    setVisibility(View.VISIBLE);
  }

  public void detachFromContainer() {
    detachWithCallback(null);
  }

  public void detachWithCallback(final ResultCallback<Void> callback) {
    ViewGroup prev = (ViewGroup) getParent();
    Logger2.verbose(TAG, "detach { current: " + prev + ", base: " + baseContainer + " }");
    if (prev != null) {
      // In the base already, the view is only hidden; otherwise it moves back, which needs
      // baseContainer set by an earlier attach.
      if (prev != baseContainer) {
        prev.removeView(this);
        baseContainer.addView(this, 0);
      }
    }

    setVisibility(View.INVISIBLE);
    if (callback != null) {
      // The callback runs 300 ms later on the view's UI thread, whether or not the view moved.
      postDelayed(() -> invokeCallbackDelayed(callback), 300);
    }
  }

  static void invokeCallbackDelayed(ResultCallback cb) {
    cb.onResult(null);
  }

  public void detachFromContainerWithCallback(final ViewGroup expectedContainer, final ResultCallback<Void> callback) {
    ViewGroup prev = (ViewGroup) getParent();
    Logger2.debug(TAG, "detach { base: " + baseContainer + ", current: " + prev + ", target: " + expectedContainer + " }");
    if (prev != null) {
      // Nothing happens, not even hiding or the callback, unless the view sits in
      // expectedContainer and that container is not the base.
      if (prev != baseContainer && prev == expectedContainer) {
        prev.removeView(this);
        baseContainer.addView(this, 0);
        setVisibility(View.INVISIBLE);

        if (callback != null) {
          postDelayed(() -> invokeCallbackImmediately(callback), 300);
        }
      }
    }
  }

  static void invokeCallbackImmediately(ResultCallback cb) {
    cb.onResult(null);
  }
}
