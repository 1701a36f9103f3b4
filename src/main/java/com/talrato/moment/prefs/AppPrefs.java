/*
 * Typed getters and setters over one SharedPreferences-backed store named after the app's package,
 * shared through a lazily created singleton. Each setter writes through edit() and apply(), and
 * each getter supplies the default used when its key was never written. Location is kept as two
 * decimal strings and the out-of-service state as a JSON string; both are parsed back on read.
 */
package com.talrato.moment.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.prefs.PreferencesWrapper;
import com.talrato.moment.sdk.model.UserStatus;
import com.talrato.moment.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class AppPrefs extends PreferencesWrapper {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AppPrefs instance = null;

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    // The application context is used, so the singleton is built on it whatever
                    // Context the caller passes.
                    instance = new AppPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppPrefs(Context context) {
        super(context, context.getPackageName());
    }

    public String getGcmId() {
        return getString("gcm_id", "");
    }

    public void setGcmId(String gcmId) {
        edit().putString("gcm_id", gcmId).apply();
    }

    public boolean isGcmIdUpdated() {
        return getBoolean("gcm_id_updated", false);
    }

    public void setGcmIdUpdated(boolean updated) {
        edit().putBoolean("gcm_id_updated", updated).apply();
    }

    public void setDeviceUid(String duid) {
        edit().putString("duid", duid).apply();
    }

    public String getDeviceUid() {
        return getString("duid", "");
    }

    public String getLanguage() {
        return getString("language", "");
    }

    public void setLanguage(String language) {
        edit().putString("language", language).apply();
    }

    public int getAppVersion() {
        // Integer.MIN_VALUE is returned when no version was stored, a value no real Android
        // version code takes.
        return getInt("app_version", Integer.MIN_VALUE);
    }

    public void setAppVersion(int version) {
        edit().putInt("app_version", version).apply();
    }

    public String getAppVersionName() {
        return getString("app_version_name", "");
    }

    public void setAppVersionName(String versionName) {
        edit().putString("app_version_name", versionName).apply();
    }

    public String getLocale() {
        return getString("locale", "");
    }

    public void setLocale(String locale) {
        edit().putString("locale", locale).apply();
    }

    public void saveLocation(double latitude, double longitude) {
        // Doubles are stored as strings via String.valueOf, which keeps the full value;
        // getLocation parses them back.
        edit()
            .putString("latitude", String.valueOf(latitude))
            .putString("longitude", String.valueOf(longitude))
            .apply();
    }
    
    public LatLng getLocation() {
        // An unset location reads as (0, 0) because both defaults are "0".
        return new LatLng(
                Double.parseDouble(getString("latitude", "0")),
                Double.parseDouble(getString("longitude", "0")));
    }

    public boolean isDebuggable() {
        File externalFilesDir = null;
        // The debug folder is checked only when external storage is writable; otherwise only the
        // build's debuggable flag sets the default.
        if (FileUtils.isExternalStorageWritable())
            externalFilesDir = new File(getContext().getExternalFilesDir(null), "debug");
        // A stored value always wins; the default applies only until setDebuggable writes one.
        // Example: a release build with a debug folder reports true until false is stored.
        return getBoolean("debuggable", AppUtils.isDebuggable(getContext()) ||
                (externalFilesDir != null && externalFilesDir.exists()));
    }

    public void setDebuggable(boolean debuggable) {
        SharedPreferences.Editor editor = edit();
        // Logger.enabled changes at once in this process, before the value is saved.
        Logger.enabled = debuggable;
        editor.putBoolean("debuggable", debuggable).apply();
    }

    public boolean isDumpUserStats() {
        return getBoolean("dump_user_stats", false);
    }

    public void setDumpUserStats(boolean dumpUserStats) {
        edit().putBoolean("dump_user_stats", dumpUserStats).apply();
    }

    public boolean isDumpMapViewport() {
        return getBoolean("dump_map_viewport", false);
    }

    public void setDumpMapViewport(boolean dumpMapViewport) {
        edit().putBoolean("dump_map_viewport", dumpMapViewport).apply();
    }
    
    public boolean isIapTest() {
        return getBoolean("iap_test", false);
    }

    public void setIapTest(boolean iapTest) {
        edit().putBoolean("iap_test", iapTest).apply();
    }

    public int getIapTestMode() {
        return getInt("iap_test_mode", 0);
    }

    public void setIapTestMode(int mode) {
        edit().putInt("iap_test_mode", mode).apply();
    }

    public boolean isAvatarResProduction() {
        // Defaults to true when never set, as isShareLinkProduction does.
        return getBoolean("avatar_res_production", true);
    }

    public void setAvatarResProduction(boolean production) {
        edit().putBoolean("avatar_res_production", production).apply();
    }

    public boolean isShowAllBubble() {
        return getBoolean("show_all_bubble", false);
    }

    public void setShowAllBubble(boolean all) {
        edit().putBoolean("show_all_bubble", all).apply();
    }
    
    public int getBubbleRepeat() {
        return getInt("bubble_repeat_v2", 1);
    }

    public void setBubbleRepeat(int repeat) {
        edit().putInt("bubble_repeat_v2", repeat).apply();
    }
    
    public void setShareLinkProduction(boolean production) {
        edit().putBoolean("share_link_production", production).apply();
    }
    
    public boolean isShareLinkProduction() {
        return getBoolean("share_link_production", true);
    }
    
    public boolean isConvertVideo() {
        return getBoolean("convert_video", false);
    }

    public long getInstallationTime() {
        return getLong("installation_time", 0);
    }

    public void recordInstallationTime() {
        // Written only once: 0 means no time stored yet, so later calls keep the first value.
        if (getInstallationTime() == 0) {
            Calendar where = Calendar.getInstance();
            where.add(Calendar.HOUR_OF_DAY, -23);
            // The stored time is 23 hours before now: a call at 12:00 stores 13:00 of the previous
            // day.
            edit().putLong("installation_time",  where.getTimeInMillis()).apply();
        }
    }
    
    
    public void setOutOfService(UserStatus.OutOfService state) {
    	// Stored as the JSON text produced by the state's toJSONObject.
    	edit().putString("out_of_service", state.toJSONObject().toString()).apply();
    }
    
    public UserStatus.OutOfService getOutOfService() {
    	UserStatus.OutOfService res = new UserStatus.OutOfService();
    	try {
			// With nothing stored, "{}" is parsed, so the result is a new OutOfService filled from
			// an empty object; on a JSON error the stack trace is printed and that same object is
			// returned.
			res.fromJSONObject(new JSONObject(getString("out_of_service", "{}")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
}
