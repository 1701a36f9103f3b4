package com.talrato.moment.base.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.sdk.SettingsManager;

/**
 * The older code's app settings: the device's id, place, app version and debug switch are the
 * app's own (AppPrefs); the REST host, video bit rate, log prefix and stored place name are kept
 * here.
 */
public class AppSettings {
  private static final int DEFAULT_BIT_RATE = 4000000;
  private static AppSettings instance;

  private final Context context;
  private final SharedPreferences prefs;

  private AppSettings(Context context) {
    this.context = context;
    this.prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
  }

  public static synchronized AppSettings getInstance(Context context) {
    if (instance == null) instance = new AppSettings(context.getApplicationContext());
    return instance;
  }

  public static AppSettings get(Context context) { return getInstance(context); }
  public static AppSettings from(Context context) { return getInstance(context); }

  private AppPrefs appPrefs() {
    return AppPrefs.getInstance(context);
  }

  public String getDeviceId() {
    return appPrefs().getDeviceUid();
  }

  public double getLatitude() {
    return appPrefs().getLocation().latitude;
  }

  public double getLongitude() {
    return appPrefs().getLocation().longitude;
  }

  /** The place name the user last gave ("" when none). */
  public String getLocation() {
    return prefs.getString("location", "");
  }

  public int getStoredVersion() {
    return appPrefs().getAppVersion();
  }

  public void setStoredVersion(int version) {
    appPrefs().setAppVersion(version);
  }

  public boolean isDebugEnabled() {
    return appPrefs().isDebuggable();
  }

  public void setDebugEnabled(boolean enabled) {
    appPrefs().setDebuggable(enabled);
  }

  /** The REST host the older calls go to: the one chosen, else the app's main service. */
  public String getRestHost() {
    return prefs.getString("rest_host", String.format("https://%s/api5.0", SettingsManager.getInstance(context).getService().getUrl("s0")));
  }

  public void setRestHost(String host) {
    prefs.edit().putString("rest_host", host).apply();
  }

  public String getApiHost() { return getRestHost(); }

  /** The video encoding bit rate: the one set, else 4 Mbit/s. */
  public int getBitrate() {
    Integer custom = getCustomBitRate();
    return custom != null ? custom : DEFAULT_BIT_RATE;
  }

  /** The bit rate set after a conversion, or null while none was. */
  public Integer getCustomBitRate() {
    return prefs.contains("bit_rate") ? prefs.getInt("bit_rate", DEFAULT_BIT_RATE) : null;
  }

  public void setBitRate(int bitRate) {
    prefs.edit().putInt("bit_rate", bitRate).apply();
  }

  /** The device's main CPU architecture (the ABI that FFmpeg runs on). */
  public String getFfmpegCpuArch() {
    return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
  }

  public String getLogPrefix() {
    return prefs.getString("log_prefix", "");
  }
}
