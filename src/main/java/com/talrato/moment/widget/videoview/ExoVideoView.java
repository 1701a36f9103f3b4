/*
 * Plays a video from a URI through BasePlayer onto a TextureView. Playback is prepared only when
 * both a URI and a live surface exist: setVideoUri and onSurfaceTextureAvailable each call
 * openVideo, and whichever comes second prepares the player. An int playbackState, set here and by
 * PlayerListener from ExoPlayer state callbacks, gates start, pause, seek and position queries,
 * and seeks asked for before the player is active wait in pendingSeekPosition. Destroying the
 * surface or detaching from the window fully releases the player and restores the preview;
 * attaching creates a new player.
 */
package com.talrato.moment.widget.videoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.BasePlayer;
import com.talrato.moment.base.Logger2;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.io.File;

public class ExoVideoView extends BaseVideoView {

    static final String LOG_TAG2 = ExoVideoView.class.getSimpleName();

    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet ats) {
        super(context, ats);
    }

    public ExoVideoView(Context context, AttributeSet ats, int defStyle) {
        super(context, ats, defStyle);
    }

    /**
     * Wraps the TextureView's SurfaceTexture; made when the texture becomes available and released
     * when it is destroyed.
     */
    Surface surface;
    /**
     * Null before attach and after release(true); ensurePlayer creates it.
     */
    BasePlayer player;
    @BindView(R.id.textureview)
    TextureView surfaceView;

    private int surfaceWidth;
    private int surfaceHeight;

    // 0 idle, 2 prepared, 3 started, 4 paused; -1 and 1 also count as inactive
    int playbackState = 0;
    // position to seek to once the player is active
    long pendingSeekPosition;
    /**
     * Saved by pause and handed to resumeAt by resume; zeroed for each new URI.
     */
    private long resumePosition;

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger2.info(LOG_TAG2, "onSurfaceTextureSizeChanged @ " + Integer.toHexString(ExoVideoView.this.hashCode()) + " : " + surface + " (" + width + ", " + height + ")");
            surfaceWidth = width;
            surfaceHeight = height;
            // Playback restarts only if the view was in state 3, with any pending seek applied
            // first; e.g. with 5000 pending, seekTo(5000) reaches the player directly (state 3 is
            // active) and clears it, then start runs.
            boolean isReady = playbackState == 3;
            boolean isSameSize = surfaceWidth == width && surfaceHeight == height;
            if (player != null && isReady && isSameSize) {
                if (pendingSeekPosition != 0) {
                    seekTo((int) pendingSeekPosition);
                }
                start();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger2.info(LOG_TAG2, "onSurfaceTextureDestroyed @ " + Integer.toHexString(ExoVideoView.this.hashCode()) + " : " + surface);
            // The Surface wrapper is released before the player is torn down.
            if (ExoVideoView.this.surface != null) {
                ExoVideoView.this.surface.release();
                ExoVideoView.this.surface = null;
            }
            // Full release drops the player; ensurePlayer makes a new one on the next open or
            // attach.
            release(true);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger2.info(LOG_TAG2, "onSurfaceTextureAvailable @ " + Integer.toHexString(ExoVideoView.this.hashCode()) + " : " + surface + " (" + width + ", " + height + ")");
            // A new Surface is made each time the texture appears; openVideo then returns at once
            // if no URI is set yet.
            ExoVideoView.this.surface = new Surface(surface);
            openVideo();
        }
    };

    private void resetState() {
        surfaceWidth = 0;
        surfaceHeight = 0;

        if (surfaceView != null) {
            surfaceView.setSurfaceTextureListener(surfaceTextureListener);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        playbackState = 0;
    }

    /**
     * Creates a player only when none exists and registers the shared playerListener on each new
     * one.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new BasePlayer(getContext());
            player.addListener(playerListener);
        }
    }

    protected void openVideo() {
        Logger2.debug(LOG_TAG2, "openVideo @ " + Integer.toHexString(hashCode()) + " { uri: " + videoUri + ", surface: " + surface + " }");
        // Missing either input returns without touching the current player.
        if (videoUri == null || surface == null) {
            return;
        }
        // Stops current playback and sets state 0 but keeps the player; it also clears the four
        // listeners, so listeners meant for this video must be set after setVideoUri or surface
        // arrival has triggered this call.
        release(false);

        ensurePlayer();
        player.setSurface(surface);
        // State stays 0 until the PREPARING callback sets 2, so start, pause and position calls
        // before then are ignored and seeks are queued.
        player.prepare(videoUri);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From here until release(true) the player exists, which setVolume needs since it does not
        // check for null.
        ensurePlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // super runs first and clears the listeners and URI; then the player is destroyed and the
        // still-image look restored.
        release(true);
    }

    @Override
    public boolean setVideoFile(File file) {
        Logger2.debug(LOG_TAG2, "setVideoFile @ " + Integer.toHexString(hashCode()) + " : " + file + ", " + file.exists());
        boolean success = file.exists();
        // the progress bar is hidden only once the file exists
        if (success) {
            progressBar.setVisibility(View.GONE);
        }

        // The buffering animation shows while the file is missing; the URI is still set and the
        // video marked available either way, so openVideo runs regardless. E.g. a missing file
        // returns false with buffering visible and the path still passed to the player.
        setBufferingVisibility(!success);

        setVideoUri(file.getPath());
        setVideoAvailable(true);

        return success;
    }

    @Override
    public void setVideoUri(String videoUri) {
        Logger2.debug(LOG_TAG2, "setVideoUri @ " + Integer.toHexString(hashCode()) + " : " + videoUri);
        this.videoUri = videoUri;
        // Both positions are zeroed so a seek or pause position from the previous video is not
        // applied to the new one.
        resumePosition = 0;
        pendingSeekPosition = 0;
        openVideo();
        // invalidate asks for a redraw.
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVideoSurface(surfaceView);
        resetState();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.video_view;
    }

    @Override
    public void stop() {
        Logger2.debug(LOG_TAG2, "stop @ " + Integer.toHexString(hashCode()));
        // Only with a player are playback stopped and the views reset; clearing videoUri means
        // resume cannot reopen until a new URI is set. The listener clearing below runs either
        // way.
        if (player != null) {
            player.stop();
            videoUri = null;
            setPreviewVisible(true);
            setVideoVisible(false);
            bufferingImageView.setVisibility(View.GONE);
            unavailable.setVisibility(View.GONE);
        }
        setOnPreviewLoadedListener(null);
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnBufferingUpdateListener(null);
    }

    @Override
    public void start() {
        Logger2.debug(LOG_TAG2, "start @ " + Integer.toHexString(hashCode()));
        // Ignored while inactive; otherwise marks state 3, which the size-change callback checks
        // to restart playback.
        if (hasActivePlayer()) {
            player.start();
            playbackState = 3;
        }
    }

    @Override
    public void pause() {
        Logger2.debug(LOG_TAG2, "pause @ " + Integer.toHexString(hashCode()) + " { state: " + playbackState + ", playing: " + (player != null ? player
                .isPlaying() : "NA") + " }");
        if (hasActivePlayer() && player.isPlaying()) {
            // The state is set before pausing, and the position is read after pausing so resume
            // continues from where playback stopped.
            playbackState = 4;
            player.pause();
            resumePosition = player.getCurrentPosition();
        }
    }

    @Override
    public void resume() {
        Logger2.debug(LOG_TAG2, "resume @ " + Integer.toHexString(hashCode()) + " { state: " + playbackState + ", seek_to: " +
                resumePosition + " }");
        // Only a paused view resumes in place; any other state goes through openVideo, which
        // prepares from the start and needs both URI and surface. E.g. after stop, videoUri is
        // null, so resume does nothing.
        if (player != null && (playbackState == 4)) {
            player.resumeAt(resumePosition);
            playbackState = 3;
        } else {
            openVideo();
        }
    }

    @Override
    public boolean isPaused() {
        return playbackState == 4;
    }

    public int getDuration() {
        if (hasActivePlayer()) {
            // The player's long value is narrowed to int; 0 is returned while inactive.
            return (int) player.getDuration();
        } else {
            return 0;
        }
    }

    public int getCurrentPosition() {
        if (hasActivePlayer()) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void seekTo(int msec) {
        // While inactive the position is queued and applied on the PREPARING callback or a size
        // change in state 3; 0 means nothing queued, so seekTo(0) before activation discards an
        // earlier queued seek instead of queueing one.
        if (hasActivePlayer()) {
            player.seekTo(msec);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = msec;
        }
    }

    public void setVolume(float v) {
        // No null check: the player must exist, i.e. the view is attached and not released.
        player.setVolume(v);
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (player != null) {
            Logger2.debug(LOG_TAG2, "isPlaying @ " + Integer.toHexString(hashCode()) + " { state: " + hasActivePlayer() + ", playing: " + player.isPlaying() + " }");
            // false whenever there is no player or it is inactive, even if the player reports
            // playing.
            playing = hasActivePlayer() && player.isPlaying();
        }
        return playing;
    }

    private void release(boolean clearTargetState) {
        Logger2.debug(LOG_TAG2, "release @ " + Integer.toHexString(hashCode()) + " : " + clearTargetState);
        // With false the player is stopped and kept for the next prepare; with true it is also
        // reset, released and dropped, and the views go back to preview only.
        if (player != null) {
            player.stop();
            playbackState = 0;
            if (clearTargetState) {
                player.reset();
                player.release();
                player = null;
                setPreviewVisible(true);
                setVideoVisible(false);
                bufferingImageView.setVisibility(View.GONE);
                unavailable.setVisibility(View.GONE);
            }
        }
        // The listeners are cleared in both modes and even when there is no player.
        setOnPreviewLoadedListener(null);
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnBufferingUpdateListener(null);
    }

    /**
     * With the values assigned in this class, this is true for states 2, 3 and 4.
     */
    private boolean hasActivePlayer() {
        return player != null && playbackState != -1 &&
                playbackState != 0 && playbackState != 1;
    }

    /**
     * One listener per view, registered on each new player by ensurePlayer.
     */
    private final ExoPlayer.Listener playerListener = new PlayerListener(this);

    static class PlayerListener implements ExoPlayer.Listener {
        final ExoVideoView videoView;

        PlayerListener(ExoVideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // IDLE is only logged; playbackState is left as it is.
                case ExoPlayer.STATE_IDLE:
                    Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_IDLE");
                    break;

                case ExoPlayer.STATE_PREPARING:
                    Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_PREPARING");
                    // State 2 makes hasActivePlayer true, so the pending seek below goes straight
                    // to the player and is cleared.
                    videoView.playbackState = 2;
                    videoView.unavailable.setVisibility(View.GONE);
                    videoView.setBufferingVisibility(true);

                    if (videoView.preparedListener != null) {
                        videoView.preparedListener.onPrepared(videoView);
                    }

                    int msec = (int) videoView.pendingSeekPosition;
                    if (msec != 0) {
                        videoView.seekTo(msec);
                    }
                    break;

                case ExoPlayer.STATE_BUFFERING:
                    Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerStateChanged: STATE_BUFFERING");
                    if (videoView.bufferingUpdateListener != null) {
                        // Reads the percentage from the view's player.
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
                    // The rewind runs after the completion listener, so the listener sees the end
                    // position and the player then sits at 0.
                    videoView.player.seekTo(0L);
                    break;
            }
        }

        final void hidePreview() {
            videoView.setPreviewVisible(false);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged; playbackState and the views are left unchanged.
            Logger2.info(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayerError: " + error);
        }

        @Override
        public void onPlayWhenReadyCommitted() {
            Logger2.debug(ExoVideoView.LOG_TAG2, "[ExoPlayer] onPlayWhenReadyCommitted");
        }
    }
}
