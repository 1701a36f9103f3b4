package com.talrato.moment.widget.videoview;

import android.view.View;

import com.talrato.moment.base.Logger2;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

/**
 * Maps ExoPlayer state changes onto the view's UI and listeners. Only PREPARING writes the view's
 * playbackState.
 */
class ExoVideoView$2 implements ExoPlayer.Listener {
    final ExoVideoView videoView;

    ExoVideoView$2(ExoVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_IDLE");
                break;

            case ExoPlayer.STATE_PREPARING:
                Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_PREPARING");
                // State 2 makes the player count as active, so the seekTo below reaches the player
                // and clears the pending position.
                videoView.playbackState = 2;
                videoView.unavailable.setVisibility(View.GONE);
                videoView.setBufferingVisibility(true);

                if (videoView.preparedListener != null) {
                    videoView.preparedListener.onPrepared(videoView);
                }

                // A seek requested before preparation is applied now.
                int msec = (int) ((ExoVideoView) videoView).pendingSeekPosition;
                if (msec != 0) {
                    videoView.seekTo(msec);
                }
                break;

            case ExoPlayer.STATE_BUFFERING:
                Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_BUFFERING");
                if (videoView.bufferingUpdateListener != null) {
                    // Reads the player without a null check; this only runs while the listener's
                    // player exists.
                    videoView.bufferingUpdateListener.onBufferingUpdate(videoView, videoView.player.getBufferedPercentage());
                }
                break;

            case ExoPlayer.STATE_READY:
                Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_READY");
                videoView.setBufferingVisibility(false);
                if (videoView.renderingListener != null) {
                    videoView.renderingListener.onRendering(videoView);
                }
                // the preview is hidden shortly after rendering starts
                videoView.postDelayed(this::hidePreview, 300);
                break;

            case ExoPlayer.STATE_ENDED:
                Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_ENDED");
                if (videoView.completionListener != null) {
                    videoView.completionListener.onCompletion(videoView);
                }
                // Rewinds after the completion listener runs, so the next start plays from 0.
                // playbackState is left unchanged.
                videoView.player.seekTo(0L);
                break;
        }
    }

    final void hidePreview() {
        videoView.setPreviewVisible(false);
    }

    /**
     * Errors are only logged; playbackState and the UI are not changed.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger2.info(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerError: " + error);
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayWhenReadyCommitted");
    }
}
