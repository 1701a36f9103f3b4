/*
 * Reads music.json in a mail folder into a MusicInfo on a new background thread, then posts the
 * result to the main looper for the callback. The file is read with Guava as UTF-8, and missing
 * keys keep the model's defaults.
 */
package com.talrato.moment.util.async;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.MusicInfo;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import org.json.JSONObject;

import java.io.File;

/**
 * Reads a mail's folder off the main thread: the sound its music.json describes (mute, music_id,
 * music_uri, sound_uri), plain when the file is missing; then() hears it on the main thread.
 */
public class AsyncLoader {
  private static final String TAG = AsyncLoader.class.getSimpleName();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final String folder;

  private AsyncLoader(String folder) {
    this.folder = folder;
  }

  public static AsyncLoader load(String folder) {
    return new AsyncLoader(folder);
  }

  public void then(final ResultCallback<MusicInfo> callback) {
    // Each then() call starts its own thread, named by TAG, so calls do not queue behind one
    // another.
    new Thread(() -> {
      final MusicInfo music = read(new File(folder, "music.json"));
      // Posting to the main-looper handler makes the callback run on the main thread.
      mainHandler.post(() -> callback.onResult(music));
    }, TAG).start();
  }

  /**
   * Never returns null: a missing file gives a fresh MusicInfo.
   */
  static MusicInfo read(File file) {
    MusicInfo music = new MusicInfo();
    if (!file.isFile()) return music;
    try {
      JSONObject json = new JSONObject(Files.asCharSource(file, Charsets.UTF_8).read());
      // The opt getters give false, 0 and "" for absent keys, so {"mute":true} yields mute with
      // music id 0 and no URIs.
      music.isMute = json.optBoolean("mute");
      music.musicId = json.optInt("music_id");
      String musicUri = json.optString("music_uri");
      String soundUri = json.optString("sound_uri");
      // Empty strings are skipped, so those URI fields stay at their defaults.
      if (!TextUtils.isEmpty(musicUri)) music.musicUri = Uri.parse(musicUri);
      if (!TextUtils.isEmpty(soundUri)) music.soundUri = Uri.parse(soundUri);
    } catch (Exception e) {
      // A read or JSON parse failure is only logged, and the default model is returned.
      Logger.warn(TAG, "can't read " + file + ": " + e);
    }
    return music;
  }
}
