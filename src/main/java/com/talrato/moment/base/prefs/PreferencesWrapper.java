/*
 * Implements SharedPreferences by passing every call to the private preferences file opened under
 * the given name. It also exposes that name and the context as readable properties. Subclasses add
 * typed helpers on top of these pass-throughs.
 */
package com.talrato.moment.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.talrato.moment.base.Logger;

import java.util.Map;
import java.util.Set;

public abstract class PreferencesWrapper implements SharedPreferences {

  private static final String LOG_TAG = "b";

  private final Context context;

  private String name;

  private SharedPreferences prefs;

  public PreferencesWrapper(Context context, String name) {
    this.context = context;
    this.name = name;
    // The file is opened once, here, in MODE_PRIVATE. This class never reassigns name afterwards,
    // so getName always matches the file in use.
    prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    Logger.debug(LOG_TAG, String.format("create PreferencesWrapper[%s]", this.name));
  }

  public String getName() {
    return name;
  }

  public Context getContext() {
    return context;
  }

  @Override public Map<String, ?> getAll() {
    return prefs.getAll();
  }

  @Nullable @Override public String getString(String key, @Nullable String defValue) {
    return prefs.getString(key, defValue);
  }

  @Nullable @Override public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
    return prefs.getStringSet(key, defValues);
  }

  @Override public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  @Override public long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }

  @Override public float getFloat(String key, float defValue) {
    return prefs.getFloat(key, defValue);
  }

  @Override public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  @Override public boolean contains(String key) {
    return prefs.contains(key);
  }

  @Override public Editor edit() {
    // Returns the underlying file's own editor, so writes and their apply or commit act on that
    // file directly.
    return prefs.edit();
  }

  @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    // Listeners are registered on the underlying preferences, so they fire for changes made
    // through any editor that edit returns.
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    prefs.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
