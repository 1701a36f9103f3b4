/*
 * Activity that hosts a WrappedUnityPlayer: initUnity creates the player, routes its touch, motion
 * and key listeners back into this activity's handlers, and leaves it hidden in its base container
 * after a resource setup call. Lifecycle callbacks go to the player and to an optional
 * LifecycleListener, while input goes first to an optional InputListener and falls back to the
 * default handling. The quitting flag, set in onDestroy or returnToCallerActivity, keeps later
 * pause and resume calls away from the player. Immersive mode is applied after a 500 ms delay and
 * is requested again on focus regain and volume keys when both the request and the IMMERSIVE_MODE
 * application meta-data are set.
 */
package com.talrato.moment.framework.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.util.DeviceFeatures;
import com.talrato.moment.util.ScreenUtil;

public class TalratoUnityActivity extends LayerFragmentActivity {

  public static final String LOG_TAG = TalratoUnityActivity.class.getSimpleName();
  /**
   * Null until initUnity runs; most callbacks skip the player while it is null, but
   * returnToCallerActivity needs it set.
   */
  public WrappedUnityPlayer unityPlayer;
  @BindView(R.id.unity_container) ViewGroup mUnityContainer;

  protected boolean quitting = false;                                // once set, pause and resume no longer reach the Unity player
  /**
   * Class name from the RETURN_ACTIVITY_EXTRA intent extra; returnToCallerActivity resolves it
   * with Class.forName.
   */
  protected String returnActivityName = null;
  protected LifecycleListener lifecycleListener;
  protected InputListener inputListener;
  private final Handler handler = new Handler();
  private final Runnable enterImmersiveRunnable = () -> enableImmersiveMode();
  private final Runnable exitImmersiveRunnable = () -> disableImmersiveMode();
  private OrientationEventListener orientationListener;
  /**
   * Last value given to setImmersiveMode on a supporting device; with immersiveModeEnabled it
   * decides whether focus regain and volume keys reapply immersive mode.
   */
  private boolean immersiveRequested;
  /**
   * Read from the application's IMMERSIVE_MODE meta-data in onCreate; stays false when the package
   * lookup fails.
   */
  private boolean immersiveModeEnabled;

  private void enableImmersiveMode() {
    Logger2.debug(LOG_TAG, "Immersive mode is enabled.");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them briefly, and
      // the LAYOUT flags lay content out as if the bars were absent so it does not jump.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    } else {
      // Below Lollipop the window fullscreen flag is used instead, which hides only the status
      // bar.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private void disableImmersiveMode() {
    Logger2.debug(LOG_TAG, "Immersive mode is disabled.");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Drops the hiding flags but keeps the LAYOUT flags, so content stays laid out behind the
      // bars and does not resize when they return.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getIntent() != null) {
      returnActivityName = getIntent().getStringExtra("RETURN_ACTIVITY_EXTRA");
    }
    try {
      immersiveModeEnabled = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("IMMERSIVE_MODE");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    orientationListener = new OrientationEventListener(this) {
      // Starts at -1, which matches no Surface rotation, so the first callback always logs.
      int lastRotation = -1;
      @Override
      public void onOrientationChanged(int orientation) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The sensor angle is ignored and only the display rotation is compared, so a log line is
        // written once per rotation change rather than on every sensor tick.
        int rotation = wm.getDefaultDisplay().getRotation();
        if (lastRotation != rotation) {
          lastRotation = rotation;
          String currentOrientation = "";
          switch (rotation) {
            case Surface.ROTATION_0:
              currentOrientation = "portrait";
              break;
            case Surface.ROTATION_90:
              currentOrientation = "landscape left";
              break;
            case Surface.ROTATION_180:
              currentOrientation = "flipped portrait";
              break;
            case Surface.ROTATION_270:
              currentOrientation = "landscape right";
              break;
          }
          Logger2.debug(LOG_TAG, "Orientation : " + currentOrientation);
        }
      }
    };

    // Devices without an orientation sensor never enable the listener; onDestroy checks the same
    // condition before disabling it.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    }
  }

  @Override
  protected void onDestroy() {
    Logger2.info(LOG_TAG, ">>> onDestroy <<<");
    if (orientationListener.canDetectOrientation()) {
      orientationListener.disable();
    }
    if (unityPlayer != null) {
      unityPlayer.quit();
    }
    // After this, any later onPause or onResume leaves the quit player untouched.
    quitting = true;
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (lifecycleListener != null) {
      // The listener is told before the player is paused; onResume keeps the same order.
      lifecycleListener.onPause2();
    }
    if (!quitting && unityPlayer != null) {
      unityPlayer.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (lifecycleListener != null) {
      lifecycleListener.onResume2();
    }
    if (!quitting && unityPlayer != null) {
      unityPlayer.resume();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (lifecycleListener != null) {
      lifecycleListener.onActivityResult2(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (unityPlayer != null) {
      unityPlayer.configurationChanged(newConfig);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (unityPlayer != null) {
      unityPlayer.windowFocusChanged(hasFocus);
    }
    if (hasFocus && immersiveRequested && immersiveModeEnabled) {
      requestImmersiveMode();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // ACTION_MULTIPLE events skip normal dispatch and go straight to the player; all other key
    // events go through the activity's key callbacks.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The listener is asked first, and the default handling runs only when there is no listener or
    // it returns false; the touch and motion handlers below follow the same rule.
    return inputListener != null && inputListener.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume keys reapply immersive mode when both flags are set; the key itself still goes on to
    // the listener or default handling.
    if (immersiveRequested && immersiveModeEnabled && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
      requestImmersiveMode();
    }
    return inputListener != null && inputListener.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return inputListener != null && inputListener.onTouchEvent(event) || super.onTouchEvent(event);
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    return inputListener != null && inputListener.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
  }

  public boolean injectEvent(InputEvent event) {
    // Returns false while no player exists.
    return unityPlayer != null && unityPlayer.injectEvent(event);
  }

  public void returnToCallerActivity() {
    Class<?> returnClass = null;
    if (returnActivityName != null) {
      try {
        returnClass = Class.forName(returnActivityName);
      } catch (ClassNotFoundException e) {
        Logger2.debug(LOG_TAG, "Could not resolve return activity", e);
      }
    }
    // When the name is missing or cannot be resolved no activity is started, but the player is
    // still shut down and this activity finished.
    if (returnClass != null) {
      Intent intent = new Intent(this, returnClass);
      // CLEAR_TOP brings an existing instance of the caller forward and finishes the activities
      // above it instead of stacking a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    // Set before pausing so the onPause that finish() triggers does not pause the player a second
    // time.
    quitting = true;
    unityPlayer.pause();
    unityPlayer.quit();
    finish();
  }

  public void initUnity() {
    // Releases any surface callback so the window keeps its own surface, and sets the 16-bit
    // RGB_565 pixel format.
    getWindow().takeSurface(null);
    getWindow().setFormat(PixelFormat.RGB_565);

    unityPlayer = new WrappedUnityPlayer(this);
    // gles_mode comes from the player's stored settings, defaulting to 1 when absent.
    unityPlayer.init(unityPlayer.getSettings().getInt("gles_mode", 1), false);
    // Input that lands on the player view is sent back through this activity's handlers, so an
    // InputListener sees it either way.
    unityPlayer.setOnTouchListener(this::onTouchFromView);
    unityPlayer.setOnGenericMotionListener(this::onGenericMotionFromView);
    unityPlayer.setOnKeyListener(this::onKeyFromView);
    // The first attach makes mUnityContainer the base container that later detach calls return the
    // player to, so the binding must have run before initUnity.
    unityPlayer.attachToContainer(mUnityContainer);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    AndroidToUnity.initResource(getFilesDir().getPath(), FileUtils.getResourceDir().getPath(), FileUtils.getCacheDir().getPath(), ScreenUtil.getScreenSize());
    // The player is already in its base container, so detaching only hides it until
    // attachUnityView shows it elsewhere.
    unityPlayer.detachFromContainer();
  }

  final boolean onTouchFromView(View v, MotionEvent ev) {
    return onTouchEvent(ev);
  }

  private boolean onGenericMotionFromView(View v, MotionEvent ev) {
    return onGenericMotionEvent(ev);
  }

  private boolean onKeyFromView(View v, int keyCode, KeyEvent ev) {
    final boolean r;
    // Splits the view's single key callback into the activity's down and up handlers; any other
    // action goes to injectEvent.
    switch(ev.getAction()) {
      case KeyEvent.ACTION_DOWN:
        r = onKeyDown(keyCode, ev);
        break;
      case KeyEvent.ACTION_UP:
        r = onKeyUp(keyCode, ev);
        break;
      default: // ACTION_MULTIPLE
        r = injectEvent(ev);
        break;
    }
    return r;
  }

  /**
   * Moves the player into container and shows it; does nothing before initUnity.
   */
  public void attachUnityView(ViewGroup container) {
    if (unityPlayer != null) {
      unityPlayer.attachToContainer(container);
    }
  }

  /**
   * Puts the player back in its base container and hides it; does nothing before initUnity.
   */
  public void detachUnityView() {
    if (unityPlayer != null) {
      unityPlayer.detachFromContainer();
    }
  }

  public void setInputListener(InputListener inputListener) {
    this.inputListener = inputListener;
  }

  // the older pages' form: the view (the projector's binding view) that takes the input
  public void setInputListener(final ViewGroup view) {
    // Both key callbacks forward to dispatchKeyEvent, so the view's own dispatch tells down from
    // up and keyCode is not used.
    setInputListener(new InputListener() {
      @Override public boolean onTouchEvent(MotionEvent event) { return view.dispatchTouchEvent(event); }
      @Override public boolean onGenericMotionEvent(MotionEvent event) { return view.dispatchGenericMotionEvent(event); }
      @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return view.dispatchKeyEvent(event); }
      @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return view.dispatchKeyEvent(event); }
    });
  }

  public void setImmersiveMode(boolean enabled) {
    Logger2.debug(LOG_TAG, "setImmersiveMode: " + enabled);
    // On unsupported devices the call is ignored and immersiveRequested keeps its old value.
    if (DeviceFeatures.supportsImmersiveMode()) {
      immersiveRequested = enabled;
      // Earlier posts are not removed; with a quick on/off each runnable runs 500 ms after its own
      // call, in order, so the last call decides the final state.
      handler.postDelayed(enabled ? enterImmersiveRunnable : exitImmersiveRunnable, 500);
    }
  }

  private void requestImmersiveMode() {
    // Used for focus regain and volume keys; each call posts another enter runnable.
    setImmersiveMode(true);
  }

  /**
   * Returning true consumes the event; false lets the activity's default handling run.
   */
  public interface InputListener {
    boolean onTouchEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);
  }

  /**
   * Each callback runs after the activity's own super call and, for pause and resume, before the
   * player is paused or resumed.
   */
  public interface LifecycleListener {
    void onResume2();

    void onPause2();

    void onActivityResult2(int requestCode, int resultCode, Intent data);
  }


    /** Whether the screen stands upright. */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }
}
