package com.talrato.moment.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.model.TalratoSubtitle;
import com.talrato.moment.model.TextSpec;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.sdk.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's choices that the older pages keep: hints seen and notices accepted. They are held
 * here and stored by save() (and at once by the calls that mark them).
 */
public class AppConfig {
  private static AppConfig instance;
  private final SharedPreferences prefs;
  private final Context context;

  private AppConfig(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
  }

  public static synchronized AppConfig getInstance(Context context) {
    if (instance == null) instance = new AppConfig(context.getApplicationContext());
    return instance;
  }

  public static AppConfig get(Context context) { return getInstance(context); }

  /** Whether a user is signed in (the account holds an access token). */
  public boolean isLoggedIn() {
    return AccountStore.hasAccessToken();
  }

  public boolean hasSeenLinkUsage() {
    return prefs.getBoolean("link_usage_seen", false);
  }

  public void markLinkUsageSeen() {
    prefs.edit().putBoolean("link_usage_seen", true).apply();
  }

  public boolean isMusicCopyrightAccepted() {
    return prefs.getBoolean("music_copyright_accepted", false);
  }

  public void acceptMusicCopyright() {
    prefs.edit().putBoolean("music_copyright_accepted", true).apply();
  }

  /** True the first time it is asked for a studio mode: its help is then shown, once. */
  public boolean shouldShowHelp(StudioMode mode) {
    String key = "help_shown:" + mode;
    if (prefs.getBoolean(key, false)) return false;
    prefs.edit().putBoolean(key, true).apply();
    return true;
  }

  /** The key of the app's encoded images (kept in TalratoLib, as the image cipher is). */
  public byte[] getImageKey() {
    return com.talrato.moment.sdk.TalratoLib.getGeoCipherKey();
  }

  /** The studio's caption with its style, as its text editor left them. */
  public TextSpec getTextSpec() {
    try {
      return new TextSpec(context, new JSONObject(prefs.getString("text_spec", "{}")));
    } catch (JSONException e) {
      return new TextSpec(context, new JSONObject());
    }
  }

  public void saveTextSpec(TextSpec spec) {
    prefs.edit().putString("text_spec", new TalratoSubtitle(spec.text, spec).toString()).apply();
  }

  /** Writes what is held to storage. */
  public void save() {
    prefs.edit().commit();
  }

  /** Forgets every choice (at sign-out). */
  public void clear() {
    prefs.edit().clear().commit();
  }
}
