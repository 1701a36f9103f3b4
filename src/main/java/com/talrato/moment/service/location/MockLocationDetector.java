/*
 * Classifies how trustworthy the device's location is, returning an int code. detectMockLocation
 * runs its checks in a fixed order and returns at the first hit: emulator build fingerprints, then
 * a mock-flagged fix or the mock-location setting, then running apps that request the mock
 * location permission. The running-package list merges process, service and task packages into one
 * set, drops system apps unless asked otherwise, and then keeps only packages that declare
 * ACCESS_MOCK_LOCATION.
 */
package com.talrato.moment.service.location;

import static android.Manifest.permission.ACCESS_MOCK_LOCATION;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MockLocationDetector {
    public static final int NORMAL = 0;
    public static final int EMULATOR = 2;
    public static final int LOCATION_SETTINGS = 3;
    public static final int MOCK_APPS = 4;

    public static int detectMockLocation(Context context, Location location) {
        if (isEmulator()) return EMULATOR;
        if (isMockLocationEnabled(context, location)) return LOCATION_SETTINGS;
        if (getMockLocationApps(context).size() > 0) return MOCK_APPS;
        return NORMAL;
    }

    /**
     * Matches well-known emulator markers in the Build fields; any single match counts.
     */
    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
    }
    
    /**
     * A fix flagged isFromMockProvider (API 18 and up) wins immediately. Otherwise the
     * ALLOW_MOCK_LOCATION setting decides: any value other than "0" counts as enabled. A failed
     * read is treated as "0" and a null value as disabled.
     */
    private static boolean isMockLocationEnabled(Context context, Location location) {
        if (location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider())
           return true;

        String mockLocation;
        try {
            mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        } catch (Exception e) {
            e.printStackTrace();
            mockLocation = "0";
        }
        return mockLocation != null && !mockLocation.equals("0");
    }

    // running non-system packages that request the mock location permission
    private static List<String> getMockLocationApps(Context context) {
        // Starts from the running non-system packages and removes in place every package that does
        // not declare ACCESS_MOCK_LOCATION.
        List<String> errorPkgs = getRunningPackages(context, false);
        for (Iterator<String> iterator = errorPkgs.iterator(); iterator.hasNext();) {
            String errorPkg = iterator.next();
            if (!holdsPermission(context, errorPkg, ACCESS_MOCK_LOCATION))
                iterator.remove();
        }
        return errorPkgs;
    }

    /**
     * The set removes packages reported by more than one source. Services and tasks are each
     * capped at 1000 entries. The returned list has no defined order because it is copied from a
     * HashSet.
     */
    public static List<String> getRunningPackages(Context context, boolean isIncludeSystem) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Set pkgs = Sets.newHashSet();
        pkgs.addAll(Stream.fromList(activityManager.getRunningAppProcesses()).flatMap(MockLocationDetector::getProcessPackages).collect(Collectors.toList()));
        pkgs.addAll(Stream.fromList(activityManager.getRunningServices(1000)).map(MockLocationDetector::getServicePackage).collect(Collectors.toList()));
        // running tasks may be unavailable, ignore failures
        try {
            // Task lookups run in their own try, so a failure there still keeps the process and
            // service packages.
            pkgs.addAll(Stream.fromList(activityManager.getRunningTasks(1000)).map(MockLocationDetector::getTaskPackage).collect(Collectors.toList()));
        } catch (Exception e) { e.printStackTrace(); }

        // Exclude system package
        if (!isIncludeSystem) {
            for (Iterator iterator = pkgs.iterator(); iterator.hasNext();)
                if (isSystemApp(context, (String)iterator.next()))
                    iterator.remove();
        }

        return Lists.newArrayList(pkgs);
    }

    private static Stream<String> getProcessPackages(ActivityManager.RunningAppProcessInfo processInfo) {
        return Stream.of(processInfo.pkgList);
    }

    private static String getServicePackage(ActivityManager.RunningServiceInfo serviceInfo) {
        return serviceInfo.service.getPackageName();
    }

    private static String getTaskPackage(ActivityManager.RunningTaskInfo serviceInfo) {
        return serviceInfo.topActivity.getPackageName();
    }

    /**
     * A package the PackageManager cannot find is reported as not a system app, so it stays in the
     * list.
     */
    private static boolean isSystemApp(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0 /* no flags */);
            return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the permissions the package requests in its manifest, not whether they were granted.
     * An unknown package counts as not holding the permission.
     */
    private static boolean holdsPermission(Context context, String pkg, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS );
            if ( null != pkgInfo.requestedPermissions) {
                for (String requestedPermission : pkgInfo.requestedPermissions)
                    if (requestedPermission.equals(permission))
                        return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
