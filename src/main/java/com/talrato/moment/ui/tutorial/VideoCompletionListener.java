package com.talrato.moment.ui.tutorial;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Loops a tutorial page's video: back to the start and playing again when it completes.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
  private final VideoView videoView;

  public VideoCompletionListener(Activity activity, VideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    videoView.seekTo(0);
    videoView.start();
  }
}
