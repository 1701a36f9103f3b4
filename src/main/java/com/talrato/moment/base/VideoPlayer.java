/*
 * Wraps an ExoPlayer instance that plays one video at a time. The constructor builds the player
 * with adaptive track selection and attaches two internal listeners. These listeners record the
 * video size and forward events to whichever PlaybackListener and VideoListener the caller sets
 * later. setVideoPath or setVideoPathAt must run before start, which only turns on play-when-ready
 * for the prepared source, and every load leaves the player paused. The remembered Surface is
 * applied again on each load, and after release the player field is null, so the methods that need
 * it return quietly or yield 0.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Surface;

import com.talrato.moment.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;

public class VideoPlayer {

  private static final String TAG = "v";

  public interface ValueCallback<T> {
    void onValue(T value);
  }

  public interface ResultCallback<T> {
    void onResultOrError(T result, ExoPlaybackException error);
  }

  public interface PlaybackListener {
    void onStateChanged(int state);
    void onPlayerError(ExoPlaybackException error);
  }

  public interface Consumer<T> {
    void accept(T t);
  }

  /**
   * Only right and bottom are written and left and top stay at 0, so width() and height() give the
   * video's pixel size. getVideoSize hands out this same Rect, so callers see later size changes
   * and the reset to 0 on release.
   */
  private final Rect videoSize = new Rect();

  private final com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;

  /**
   * Caller-supplied listener for size and first-frame events, reached through videoListenerProxy;
   * while it is null those events are dropped.
   */
  private com.google.android.exoplayer2.video.VideoListener externalVideoListener;

  private SimpleExoPlayer player;

  /**
   * Path of the loaded media, which setVideoPathAt compares against to decide whether mediaSource
   * can be reused.
   */
  private String mediaPath;

  private com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource;

  /**
   * Kept so that setVideoPathAt can attach it again after each stop; clearSurface sets it back to
   * null.
   */
  private Surface surface;

  private PlaybackListener listener;

  private final com.google.android.exoplayer2.Player.EventListener playerListener = new com.google.android.exoplayer2.Player.EventListener() {
    @Override public void onSeekProcessed() { }
    @Override public void onLoadingChanged(boolean isLoading) { }
    @Override public void onRepeatModeChanged(int repeatMode) { }
    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }
    @Override public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) { }
    @Override public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) { }
    @Override public void onPositionDiscontinuity(int state) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // State changes are forwarded only while play-when-ready is true. The buffering and ready
      // states after a load, which prepares paused, are therefore not reported until start is
      // called.
      if (VideoPlayer.this.listener != null && playWhenReady) {
        VideoPlayer.this.listener.onStateChanged(playbackState);
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // The error is always printed, then forwarded only if a listener is set.
      error.printStackTrace();
      if (VideoPlayer.this.listener != null) {
        VideoPlayer.this.listener.onPlayerError(error);
      }
    }
  };

  private final com.google.android.exoplayer2.video.VideoListener videoListenerProxy = new com.google.android.exoplayer2.video.VideoListener() {
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      // The size is stored before calling out, so the external listener can already read it
      // through getVideoSize.
      videoSize.right = width;
      videoSize.bottom = height;
      if (VideoPlayer.this.externalVideoListener != null) {
        VideoPlayer.this.externalVideoListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
      }
    }

    @Override
    public void onRenderedFirstFrame() {
      if (VideoPlayer.this.externalVideoListener != null) {
        VideoPlayer.this.externalVideoListener.onRenderedFirstFrame();
      }
    }
  };

  public VideoPlayer(Context context) {
    // The app name string is used as the user agent for network sources, and local paths go
    // through the same factory.
    dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context, context.getResources().getString(R.string.app_name), null);
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter());
    com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
    player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(context, new com.google.android.exoplayer2.DefaultRenderersFactory(context), trackSelector, new DefaultLoadControl());
    // Both listeners stay attached for the player's whole life and are removed in release.
    player.addListener(playerListener);
    player.addVideoListener(videoListenerProxy);
  }

  public void setVideoPath(String videoPath) {
    setVideoPathAt(videoPath, 0);
  }

  /**
   * Loads videoPath and prepares it paused at position milliseconds. videoPath must be non-null,
   * since equals is called on it. When the path matches the loaded one, the existing source is
   * prepared again rather than rebuilt. For example, setVideoPath("a") followed by
   * setVideoPathAt("a", 5000) reuses the source and leaves the video paused at 5 s.
   */
  public void setVideoPathAt(String videoPath, long position) {
    Logger.debug(TAG, "setVideoPath : " + videoPath + ", position: " + position);
    if (player == null) {
      Logger.warn(TAG, "*** WARNING: the internal player must be initiated first. ***");
      return;
    }

    if (!videoPath.equals(mediaPath)) {
      if (mediaSource != null) {
        // The old source is released before it is replaced by the one for the new path.
        mediaSource.releaseSource((com.google.android.exoplayer2.source.MediaSource.SourceInfoRefreshListener) null);
      }
      mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
      Logger.debug(TAG, "release previous media source ...");
    }

    mediaPath = videoPath;
    // Stopping first returns the player to idle, so the source can be prepared again even when it
    // is the same one.
    player.stop();
    if (surface != null) {
      player.setVideoSurface(surface);
    }
    // The seek is issued before prepare, so playback starts at position once the source is ready.
    player.seekTo(position);
    player.prepare(mediaSource);
    // Every load ends paused; start begins playback.
    player.setPlayWhenReady(false);
  }

  public String getMediaPath() {
    return mediaPath;
  }

  public Rect getVideoSize() {
    return videoSize;
  }

  public long getCurrentPosition() {
    // Returns 0 once release has run.
    return player != null ? player.getCurrentPosition() : 0;
  }

  public long getDuration() {
    return player != null ? player.getDuration() : 0;
  }

  public void setSurface(Surface surface) {
    // The surface is stored even when the player is gone, and it is applied right away when the
    // player exists.
    this.surface = surface;
    if (player != null) {
      player.setVideoSurface(surface);
    }
  }

  public void clearSurface() {
    this.surface = null;
    if (player != null) {
      player.clearVideoSurface();
    }
  }

  public void setRepeatMode(boolean repeat) {
    if (player != null) {
      // true loops the current video endlessly; false plays it once.
      player.setRepeatMode(repeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }
  }

  public void setVolume(float volume) {
    Logger.debug(TAG, "setVolume: " + volume);
    if (player != null) {
      player.setVolume(volume);
    }
  }

  public void release() {
    Logger.debug(TAG, "release");
    // Only the first call tears down the player; later calls only clear the listener and reset the
    // size.
    if (this.player != null) {
      this.player.stop();
      this.player.release();
      this.player.removeListener(playerListener);
      this.player.removeVideoListener(videoListenerProxy);
      this.player = null;

      this.listener = null;
      this.externalVideoListener = null;
    }

    setPlaybackListener(null);
    // Zeroes the size so that getVideoSize no longer reports the old video.
    videoSize.right = videoSize.bottom = 0;
  }

  // plays the loaded video / stops it (the older market's preview)
  public void start() {
    if (player != null) player.setPlayWhenReady(true);
  }

  public void stop() {
    // The player drops back to idle, so start alone will not resume playback and setVideoPathAt
    // must load again.
    if (player != null) player.stop();
  }

  public void setPlaybackListener(VideoPlayer.PlaybackListener playbackListener) {
    // A replacement takes effect from the next event; null stops forwarding.
    this.listener = playbackListener;
  }

  public void setVideoListener(com.google.android.exoplayer2.video.VideoListener videoListener) {
    this.externalVideoListener = videoListener;
  }
}
