package com.talrato.moment.model.face;

import android.content.SharedPreferences;

import com.talrato.moment.model.enums.FaceSource;

/**
 * Where the upload or download of one face source's resources stands, kept in the face resources
 * preferences; null until a state is stored.
 */
public final class FaceResourceState {
  private final SharedPreferences prefs;
  private final String key;

  FaceResourceState(SharedPreferences prefs, FaceResourceControl.Direction direction, FaceSource source) {
    this.prefs = prefs;
    this.key = "state:" + direction + ":" + source;
  }

  FaceResourceControl.ProcessState getState() {
    String state = prefs.getString(key, null);
    return state == null ? null : FaceResourceControl.ProcessState.valueOf(state);
  }

  void setState(FaceResourceControl.ProcessState state) {
    prefs.edit().putString(key, state.name()).apply();
  }
}
