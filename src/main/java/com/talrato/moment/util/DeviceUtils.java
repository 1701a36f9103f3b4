package com.talrato.moment.util;

import android.os.Build;

public final class DeviceUtils {

    /**
     * Simply do the API level comparison.
     *
     * @param apiLevel issue the api level to check
     *
     * @return true if the current version of SDK_INT larger or equal to the {@code apiLevel} check,
     * otherwise returns false
     */
    public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Return true if the OS Version of current device is Lollipop or later, otherwise return false.
     */
    public static boolean isLollipopOrLater() {
        return isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Older than Lollipop.
     */
    public static boolean isLegacyDevice() {
        return !isLollipopOrLater();
    }

    /**
     * A legacy device, or one with two cores or fewer.
     */
    public static boolean isLowEndDevice() {
        return isLegacyDevice() || Runtime.getRuntime().availableProcessors() <= 2;
    }

    public static boolean isNexus7() {
        return Build.MODEL.equals("Nexus 7");
    }

    public static boolean isNexus5X() {
        return Build.MODEL.equals("Nexus 5X");
    }

    public static boolean isSamsungEmptyModel() {
        return Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("");
    }

    public static int compareBooleans(boolean aBool, boolean bBool) {
        return (aBool == bBool) ? 0
                : aBool
                ? 1
                : -1;
    }
}
