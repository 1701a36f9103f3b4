package com.talrato.moment.util;

import android.os.Build;

/**
 * What the device can do, and its camera's quirks (those DeviceUtils names by model).
 */
public class DeviceFeatures {

  /** A status bar that the window can draw under (KitKat and later). */
  public static boolean supportsTranslucentStatus() {
    return DeviceUtils.isApiLevelAtLeast(Build.VERSION_CODES.KITKAT);
  }

  /** Immersive full screen, with the system bars hidden until swiped in (KitKat and later). */
  public static boolean supportsImmersiveMode() {
    return DeviceUtils.isApiLevelAtLeast(Build.VERSION_CODES.KITKAT);
  }

  /** A device with a front camera alone (the Nexus 7, whose camera switch the newer pages hide). */
  public static boolean isFrontCameraOnly() {
    return DeviceUtils.isNexus7();
  }

  /** A camera whose pictures come upside down (the Nexus 5X's, turned in CameraController). */
  public static boolean isRotationFlipped() {
    return DeviceUtils.isNexus5X();
  }

  /** A device whose pictures come already turned, so their rotation is not applied. */
  public static boolean isRotationIgnored() {
    return DeviceUtils.isSamsungEmptyModel();
  }
}
