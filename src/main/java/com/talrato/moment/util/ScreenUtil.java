package com.talrato.moment.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.widget.IconButton;

/**
 * Screen sizes, unit conversions and small view helpers of the older pages. The sizes are those of
 * ViewUtils' display metrics, read again on refresh().
 */
public class ScreenUtil {

  private static boolean fullScreen;

  private static Resources res() {
    return ApplicationLoader.appContext.getResources();
  }

  /** Reads the display metrics again (after a configuration change). */
  public static void refresh() {
    ViewUtils.updateDisplayMetrics();
  }

  public static void post(Runnable r) {
    ViewUtils.postRunnable(r);
  }

  public static int getScreenWidth() {
    if (ViewUtils.getScreenWidth() == 0) refresh();
    return ViewUtils.getScreenWidth();
  }

  public static int getScreenHeight() {
    if (ViewUtils.getScreenHeight() == 0) refresh();
    return ViewUtils.getScreenHeight();
  }

  public static int getScreenWidth(Context context) { return getScreenWidth(); }
  public static int getScreenHeight(Context context) { return getScreenHeight(); }
  public static int getWidth() { return getScreenWidth(); }
  public static int getHeight() { return getScreenHeight(); }

  /** The configuration's screen size class (Configuration.SCREENLAYOUT_SIZE_SMALL to XLARGE). */
  public static int getScreenSize() {
    return res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
  }

  public static int getStatusBarHeight() {
    return ViewUtils.getStatusBarHeight();
  }

  public static int getNavigationBarHeight() {
    int id = res().getIdentifier("navigation_bar_height", "dimen", "android");
    return id > 0 ? res().getDimensionPixelSize(id) : 0;
  }

  public static int dpToPx(float dp) {
    return Math.round(dp * res().getDisplayMetrics().density);
  }

  public static int dpToPx(Context context, float dp) { return dpToPx(dp); }
  public static int dp(float dp) { return dpToPx(dp); }
  public static int toPixels(Context context, float dp) { return dpToPx(dp); }

  public static int getDimensionPixelSize(int resId) {
    return res().getDimensionPixelSize(resId);
  }

  public static int getDimension(int resId) { return getDimensionPixelSize(resId); }
  public static int getPixelSize(int resId) { return getDimensionPixelSize(resId); }
  public static int dimenToPx(int resId) { return getDimensionPixelSize(resId); }
  public static int getDimenPx(Context context, int resId) { return context.getResources().getDimensionPixelSize(resId); }
  public static float getDimension(Context context, int resId) { return context.getResources().getDimension(resId); }

  /** The width of one of count cells side by side across the screen. */
  public static int getCellSize(int count) {
    return getScreenWidth() / count;
  }

  public static int cellWidth(int count) { return getCellSize(count); }

  public static float getDisplayScale(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  /** The screen's width against the 360 dp phone width that the layouts were drawn for. */
  public static float getScaleRatio(Context context) {
    return getScreenWidth() / (360f * getDisplayScale(context));
  }

  public static float getScale(Context context) { return getScaleRatio(context); }
  public static float getRatio(Context context) { return getScaleRatio(context); }

  public static Bitmap.Config getBitmapConfig() {
    return Bitmap.Config.ARGB_8888;
  }

  public static boolean isPortrait() {
    return ViewUtils.getOrientation() != Configuration.ORIENTATION_LANDSCAPE;
  }

  public static boolean isTablet() {
    return ViewUtils.isTablet();
  }

  public static boolean isLargeScreen() {
    return getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isMediumScreen() {
    return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** One page fills the screen's width (no navigation page beside it). */
  public static boolean isSinglePane() {
    return !isTablet() || isPortrait();
  }

  public static boolean isFullScreenWidth() { return isSinglePane(); }

  /** A tablet layout: at least minCells cells of 160 dp fit across the screen. */
  public static boolean isTabletLayout(Context context, int minCells) {
    return isTablet() && getScreenWidth() >= minCells * dpToPx(160f);
  }

  /** Whether the device has a sensor of the type (android.hardware.Sensor.TYPE_*). */
  public static boolean hasFeature(Context context, int sensorType) {
    SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    return sm != null && sm.getDefaultSensor(sensorType) != null;
  }

  public static void enterFullScreen(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    fullScreen = true;
  }

  public static void exitFullScreen(Activity activity) {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    fullScreen = false;
  }

  public static boolean isFullScreen() {
    return fullScreen;
  }

  public static void hideKeyboard(View view) {
    ViewUtils.hideKeyboard(view);
  }

  public static void showKeyboard(View view) {
    ViewUtils.showKeyboard(view);
  }

  public static void setSize(View view, int width, int height) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    lp.width = width;
    lp.height = height;
    view.setLayoutParams(lp);
  }

  /** Enables the button, dimmed while it is disabled. */
  public static void setButtonEnabled(View button, boolean enabled) {
    ViewUtils.setEnabledWithAlpha(button, enabled);
  }

  public static void setEnabled(View button, boolean enabled) { setButtonEnabled(button, enabled); }

  /** Shows the user's relation on a follow button: selected and "Following" once followed. */
  public static void setFollowButton(IconButton button, User user) {
    button.setSelected(user.isFollowing);
    button.setText(user.isFollowing ? R.string.following : R.string.follow);
  }

  public static void applyFollowState(IconButton button, User user) { setFollowButton(button, user); }
  public static void updateFollowButton(IconButton button, User user) { setFollowButton(button, user); }
  public static void updateRelationshipButton(IconButton button, User user) { setFollowButton(button, user); }
}
