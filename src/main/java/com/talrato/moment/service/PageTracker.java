package com.talrato.moment.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.TalratoMediaInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The older studio pages' playback sessions, one for each page tag: the sounds that play under a
 * page's Unity scene (the background music "bgm", the recorded "voice") as named tracks, kept
 * while the pages that name the tag come and go.
 */
public final class PageTracker {
  private static final String TAG = PageTracker.class.getSimpleName();
  private static final Map<String, PlaybackSession> sessions = new HashMap<>();

  private PageTracker() {
  }

  /** The tag's session, made on first use. */
  public static synchronized PlaybackSession get(String tag) {
    PlaybackSession session = sessions.get(tag);
    if (session == null) sessions.put(tag, session = new PlaybackSession());
    return session;
  }

  public static PlaybackSession of(String tag) {
    return get(tag);
  }

  public static PlaybackSession obtain(String tag) {
    return get(tag);
  }

  public static PlaybackSession getSession(String tag) {
    return get(tag);
  }

  /** A fresh session for the tag; the one it had is released. */
  public static synchronized PlaybackSession newSession(String tag) {
    PlaybackSession old = sessions.remove(tag);
    if (old != null) old.release();
    return get(tag);
  }

  /** A page's tracks, played, paused and rewound together. */
  public static class PlaybackSession {
    private final Map<String, BgmTrack> tracks = new LinkedHashMap<>();
    private boolean held;

    public synchronized BgmTrack getTrack(String name) {
      BgmTrack track = tracks.get(name);
      if (track == null) tracks.put(name, track = new BgmTrack());
      return track;
    }

    public BgmTrack channel(String name) {
      return getTrack(name);
    }

    /** Loads the studio's media: its music from its seek position, muted as it says, and its voice. */
    public void prepare(Context context, TalratoMediaInfo media) {
      if (media == null) return;
      getTrack("bgm").setSource(context, media.musicUri).seekTo(media.seekTo).setMuted(media.mute);
      getTrack("voice").setSource(context, media.soundUri);
    }

    public void bind(Context context, TalratoMediaInfo media) {
      prepare(context, media);
    }

    /** Plays every track from its start position. */
    public void start() {
      for (BgmTrack track : all()) track.restart();
    }

    public void restart() {
      start();
    }

    public void replay() {
      start();
    }

    /** The page shows again: its tracks play from their start. */
    public void track() {
      start();
    }

    public void play() {
      for (BgmTrack track : all()) track.play();
    }

    /** Pauses every track and takes it back to its start position. */
    public void stop() {
      for (BgmTrack track : all()) track.stop();
    }

    public void pause() {
      for (BgmTrack track : all()) track.pause();
    }

    /** Plays again the tracks that were playing, unless the session is held paused. */
    public void resume() {
      if (!held) for (BgmTrack track : all()) track.resume();
    }

    /** Holds the session paused (while muted, or while another sound plays), or lets it go. */
    public void setPaused(boolean paused) {
      held = paused;
    }

    public synchronized void release() {
      for (BgmTrack track : tracks.values()) track.release();
      tracks.clear();
    }

    private synchronized Iterable<BgmTrack> all() {
      return new ArrayList<>(tracks.values());
    }
  }

  /** One sound of a session, played from its source by a MediaPlayer. */
  public static class BgmTrack {
    private MediaPlayer player;
    private int startAt;
    private boolean muted;
    private boolean looping;
    private boolean playing;
    private ResultCallback<Boolean> callback;

    /** Prepares the track from the uri; a missing or unreadable source leaves it silent. */
    public BgmTrack setSource(Context context, Uri uri) {
      release();
      startAt = 0;
      if (uri == null || TextUtils.isEmpty(uri.toString())) return this;
      MediaPlayer mp = new MediaPlayer();
      try {
        mp.setDataSource(context, uri);
        mp.prepare();
      } catch (IOException | RuntimeException e) {
        Logger.debug(TAG, "can't play " + uri + ": " + e);
        mp.release();
        return this;
      }
      mp.setOnCompletionListener(done -> setPlaying(false));
      player = mp;
      setMuted(muted).setLooping(looping);
      return this;
    }

    public void load(Context context, Uri uri) {
      setSource(context, uri);
    }

    /** Where the track starts, in milliseconds. */
    public BgmTrack seekTo(int position) {
      startAt = position;
      if (player != null) player.seekTo(position);
      return this;
    }

    public BgmTrack setMuted(boolean muted) {
      this.muted = muted;
      if (player != null) player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
      return this;
    }

    public BgmTrack setLooping(boolean looping) {
      this.looping = looping;
      if (player != null) player.setLooping(looping);
      return this;
    }

    public void play() {
      if (player == null) return;
      player.start();
      setPlaying(true);
    }

    void restart() {
      if (player == null) return;
      player.seekTo(startAt);
      play();
    }

    void stop() {
      pause();
      if (player != null) player.seekTo(startAt);
    }

    void pause() {
      if (player != null && player.isPlaying()) player.pause();
    }

    void resume() {
      if (player != null && playing && !player.isPlaying()) player.start();
    }

    /** Clears the loaded sound. */
    public void reset() {
      release();
      startAt = 0;
    }

    void release() {
      if (player != null) {
        player.release();
        player = null;
      }
      setPlaying(false);
    }

    public boolean isPlaying() {
      return player != null && player.isPlaying();
    }

    /** The loaded sound's length in milliseconds, -1 with none. */
    public int getMaxDuration() {
      return player != null ? player.getDuration() : -1;
    }

    /** Told true when the track starts playing and false when it ends or is let go. */
    public void setCallback(ResultCallback<Boolean> callback) {
      this.callback = callback;
    }

    private void setPlaying(boolean playing) {
      if (this.playing == playing) return;
      this.playing = playing;
      if (callback != null) callback.onResult(playing);
    }
  }
}
