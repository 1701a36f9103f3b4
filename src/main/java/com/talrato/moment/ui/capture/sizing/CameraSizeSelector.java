/*
 * Supplies the preview and picture size choosers that a CameraController uses to pick from the
 * camera's supported sizes. registerSizeFinders installs both. Each chooser receives the size list
 * plus surface and target dimensions, and returns one Camera.Size, or null for a null or empty
 * list. Preview sizes are matched on aspect ratio against the screen. Picture sizes must fall
 * within a ratio tolerance and are then compared by area. Both fall back to the size whose height
 * is closest to the target height.
 */
package com.talrato.moment.ui.capture.sizing;

import android.hardware.Camera;
import android.util.Log;

import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.capture.CameraController;
import com.talrato.moment.util.ViewUtils;

import java.util.List;
import java.util.Locale;

public class CameraSizeSelector {
  private static final String TAG = "a";

  public static void registerSizeFinders(CameraController controller) {
    controller.setPreviewSizeChooser(CameraSizeSelector::findPreviewSize);
    controller.setPictureSizeChooser(CameraSizeSelector::findPictureSize);
  }

  private static Camera.Size findPreviewSize(List supportedPreviewSizes, int surfaceWidth, int surfaceHeight, int targetWidth, int targetHeight) {
    Log.d(TAG, "[setCameraParameters] surfaceWidth -> " + surfaceWidth + ", surfaceHeight -> " + surfaceHeight);
    Log.d(TAG, "[setCameraParameters] targetWidth -> " + targetWidth + ", targetHeight -> " + targetHeight);

    // The preview ratio comes from the screen, and the surface and target sizes are only logged.
    // For example, a 2340x1080 screen gives 2.17, which 1920x1080 (1.78) matches more closely than
    // 1280x960 (1.33).
    final double TARGET_RATIO = (double) ViewUtils.getScreenHeight() / ViewUtils.getScreenWidth();
    Logger.debug(TAG, String.format(Locale.ENGLISH, "[setCameraParameters] * find camera preview size >> { surface: %dx%d (%.2f), target: %dx%d (%.2f) }", surfaceWidth, surfaceHeight, TARGET_RATIO, targetWidth, targetHeight, (double) targetHeight / targetWidth));

    if (supportedPreviewSizes == null)
      return null;

    Camera.Size optimalSize = null;
    double minRatioDifference = Double.MAX_VALUE;
    for (Camera.Size size : (List<Camera.Size>) supportedPreviewSizes) {
      double ratio = (double) size.width / size.height;
      double ratioDifference = Math.abs(ratio - TARGET_RATIO);
      Logger.debug(TAG, String.format(Locale.ENGLISH, "[setCameraParameters] - %dx%d, ratio: %.2f, ratio_diff: %.2f", size.width, size.height, ratio, ratioDifference));

      // Strict less-than keeps the first of several sizes that share the same difference.
      if (ratioDifference < minRatioDifference) {
        optimalSize = size;
        minRatioDifference = ratioDifference;
      }
    }

    // Reached only when the ratio loop chose nothing, as with an empty list, which returns null
    // here as well.
    if (optimalSize == null) {
      Logger.debug(TAG, "[setCameraParameters] * Cannot find optimal size. Try to find approximate size.");
      double minHeightDifference = Double.MAX_VALUE;
      for (Camera.Size size : (List<Camera.Size>) supportedPreviewSizes) {
        if (Math.abs(size.height - targetHeight) < minHeightDifference) {
          optimalSize = size;
          minHeightDifference = Math.abs(size.height - targetHeight);
          Logger.debug(TAG, "[setCameraParameters] ... find candidate for optimal size: " + size.width + "x" + size.height);
        }
      }
    }

    if (optimalSize != null) {
      Logger.debug(TAG, "[setCameraParameters] - the optimal size is " + optimalSize.width + "x" + optimalSize.height);
    } else {
      Logger.warn(TAG, "[setCameraParameters] * Cannot find any size for camera.");
    }

    return optimalSize;
  }

  private static Camera.Size findPictureSize(List supportedPictureSizes, int surfaceWidth, int surfaceHeight, int targetWidth, int targetHeight) {
    final double ASPECT_TOLERANCE = 0.3f;
    // Example: a 1080x1920 target gives 1.78. A 1920x1080 size (ratio 1.78) passes the 0.3
    // tolerance, while 4000x3000 (1.33, off by 0.44) is skipped.
    final double TARGET_RATIO = (double) targetHeight / targetWidth;
    Logger.debug(TAG, String.format(Locale.ENGLISH, "[setCameraParameters] * find camera picture size >> { target: %dx%d (%.2f) }", targetWidth, targetHeight, TARGET_RATIO));

    if (supportedPictureSizes == null)
      return null;

    Camera.Size optimalSize = null;
    double minAreaDifference = Double.MAX_VALUE;
    for (Camera.Size size : (List<Camera.Size>) supportedPictureSizes) {
      double ratio = (double) size.width / size.height;
      double ratioDifference = ratio - TARGET_RATIO;
      Logger.debug(TAG, String.format(Locale.ENGLISH, "[setCameraParameters] - %dx%d, ratio: %.2f, ratio_diff: %.2f", size.width, size.height, ratio, Math.abs(ratioDifference)));

      if (Math.abs(ratioDifference) > ASPECT_TOLERANCE)
        continue;

      // Among sizes within tolerance, the one whose pixel count is closest to the target's wins.
      // For example, 1920x1080 against a 1080x1920 target differs by 0.
      int areaDifference = Math.abs((size.width * size.height) - (targetWidth * targetHeight));
      if (areaDifference < minAreaDifference) {
        optimalSize = size;
        minAreaDifference = areaDifference;

        Logger.debug(TAG, "[setCameraParameters] ... find candidate for optimal size: " + size.width + "x" + size.height + ":" + areaDifference);
      }
    }

    // If no size falls within tolerance, the height closest to targetHeight decides, whatever the
    // ratio.
    if (optimalSize == null) {
      Logger.debug(TAG, "[setCameraParameters] * Cannot find optimal size. Try to find approximate size.");
      double minHeightDifference = Double.MAX_VALUE;
      for (Camera.Size size : (List<Camera.Size>) supportedPictureSizes) {
        if (Math.abs(size.height - targetHeight) < minHeightDifference) {
          optimalSize = size;
          minHeightDifference = Math.abs(size.height - targetHeight);
          Logger.debug(TAG, "[setCameraParameters] ... find candidate for optimal size: " + size.width + "x" + size.height);
        }
      }
    }

    if (optimalSize != null) {
      Logger.debug(TAG, "[setCameraParameters] - the optimal size is " + optimalSize.width + "x" + optimalSize.height);
    } else {
      Logger.warn(TAG, "[setCameraParameters] * Cannot find any size for camera.");
    }

    return optimalSize;
  }
}
