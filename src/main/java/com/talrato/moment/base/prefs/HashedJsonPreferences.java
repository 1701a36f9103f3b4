/*
 * Stores JSON arrays as strings in a private preferences file whose name is the MD5 hex digest of
 * the name it is given.
 */
package com.talrato.moment.base.prefs;

import android.content.Context;

import com.talrato.moment.base.Logger;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;

import org.json.JSONArray;

public class HashedJsonPreferences extends PreferencesWrapper {

  private static final String LOG_TAG = "a";

  public static HashedJsonPreferences create(Context context, String name) {
    // The digest uses the platform default charset, and the same name always maps to the same
    // 32-character file name.
    String hashedName = Hashing.md5().hashString(name, Charset.defaultCharset()).toString();
    return new HashedJsonPreferences(context.getApplicationContext(), hashedName);
  }

  private HashedJsonPreferences(Context context, String name) {
    super(context, name);
  }

  public JSONArray getJsonArray(String key) {
    JSONArray data;
    try {
      // A missing key reads as "[]" and gives an empty array. Unparseable text is logged and also
      // yields an empty array.
      data = new JSONArray(this.getString(key, "[]"));
    } catch (Exception e) {
      Logger.logException(e);
      data = new JSONArray();
    }
    Logger.debug(LOG_TAG, String.format("getJSONArray[%s] %s=%s", this.getName(), key, data));
    return data;
  }

  public void putJsonArray(String key, JSONArray data) {
    Logger.debug(LOG_TAG, String.format("putJSONArray[%s] %s=%s", this.getName(), key, data));
    // apply queues the write asynchronously.
    edit().putString(key, data.toString()).apply();
  }
}
