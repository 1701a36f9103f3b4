package com.talrato.moment.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Logger;

import java.util.UUID;

/**
 * The app's version and build flags, and the device's model and id, as the package manager and
 * Build report them.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion() {
        return getVersionName(ApplicationLoader.appContext);
    }

    /**
     * 0 when the package can't be read.
     */
    @SuppressWarnings("deprecation")
    /**
     * The Google Analytics tracking id, as the tracker settings (res/xml/global_tracker) give it;
     * "" when they give none.
     */
    public static String getTrackingId(Context context) {
        try (android.content.res.XmlResourceParser parser = context.getResources().getXml(com.talrato.moment.R.xml.global_tracker)) {
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * Name and code, e.g. "5.2.1 (521)".
     */
    public static String getVersion(Context context) {
        return getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceModel() {
        // Models usually start with the maker's name already.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceModel(Context context) {
        return getDeviceModel();
    }

    /**
     * The same id for the same device and signing key (from ANDROID_ID); a random one when the
     * system has none. Callers store it, so it is made once.
     */
    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString() : UUID.randomUUID().toString();
        Logger.debug(TAG, "device id: " + id);
        return id;
    }
}
