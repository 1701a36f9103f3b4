package com.talrato.moment.base;

import android.content.Context;

import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.MusicInfo;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.resource.MusicItem;

/**
 * Plays a mail of the older inbox: Unity's playback of its recorded scene, paused and resumed
 * with the page, and its sound (music and voice) beside it.
 */
public class PlayerController {
  private final AudioPlayer audioPlayer;

  public PlayerController(Context context) {
    audioPlayer = new AudioPlayer(context);
  }

  /** Plays the mail's sound from its start: its voice, and its music unless muted. */
  public void play(MusicInfo music) {
    audioPlayer.release();
    if (!music.isMute) {
      AudioTrack bgm = audioPlayer.getTrack("bgm");
      if (music.musicId > 0) bgm.setSource(new MusicItem(ProductType.MUSIC, music.musicId, "").source);
      else bgm.setSource(music.musicUri);
      bgm.play();
    }
    if (music.soundUri != null) {
      AudioTrack voice = audioPlayer.getTrack("voice");
      voice.setSource(music.soundUri);
      voice.play();
    }
  }

  /** Stops the mail that played, for the next one. */
  public void reset() {
    audioPlayer.release();
  }

  public void pause() {
    AndroidToUnity.setUpdateFramePause(true);
    audioPlayer.pause();
  }

  public void resume() {
    AndroidToUnity.setUpdateFramePause(false);
    audioPlayer.resume();
  }

  public void release() {
    audioPlayer.release();
  }
}
