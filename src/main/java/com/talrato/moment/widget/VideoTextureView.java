/*
 * Plays a video through a VideoPlayer onto this TextureView's surface; the player is created in
 * the constructor and released when the view leaves the window. onSizeChanged installs a surface
 * listener that hands a new Surface to the player when the texture becomes available and clears
 * and releases it when the texture is destroyed. Player state changes go to the preparing and
 * completion listeners, and errors go to the error listener. After detaching, the player field is
 * null, and every method that would reach the player skips the call, returning 0 or null where a
 * value is expected.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VideoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;

@SuppressWarnings("SameParameterValue")
public class VideoTextureView extends TextureView {

    private static final String TAG = VideoTextureView.class.getSimpleName();

    private VideoPlayer player;
    private Surface videoSurface;

    /**
     * Starts true, matching the repeat mode set in initPlayer.
     */
    private boolean looping = true;

    private VideoPlayer.Consumer<VideoTextureView> preparingListener;
    private VideoPlayer.ValueCallback<VideoTextureView> completionListener;
    private VideoPlayer.ResultCallback<VideoTextureView> errorListener;
    private com.google.android.exoplayer2.video.VideoListener videoListener;

    /**
     * Codes 1 to 4 are logged as idle, buffering, ready and ended; only idle reaches the preparing
     * listener, and only ended reaches the completion listener.
     */
    private final VideoPlayer.PlaybackListener playerListener = new VideoPlayer.PlaybackListener() {
        @Override
        public void onStateChanged(int state) {
            switch(state){
                case 1:
                    Logger.debug(TAG, "[ExoPlayer] onPlayerStateChanged:" + Integer.toHexString(VideoTextureView.this.hashCode()) + ": STATE_IDLE");
                    if(preparingListener != null) preparingListener.accept(VideoTextureView.this);
                    break;
                case 2:
                    Logger.debug(TAG, "[ExoPlayer] onPlayerStateChanged:" + Integer.toHexString(VideoTextureView.this.hashCode()) + ": STATE_BUFFERING");
                    break;
                case 3:
                    Logger.debug(TAG, "[ExoPlayer] onPlayerStateChanged:" + Integer.toHexString(VideoTextureView.this.hashCode()) + ": STATE_READY");
                    break;
                case 4:
                    Logger.debug(TAG, "[ExoPlayer] onPlayerStateChanged:" + Integer.toHexString(VideoTextureView.this.hashCode()) + ": STATE_ENDED");
                    if(completionListener != null) completionListener.onValue(VideoTextureView.this);
                    break;
                default:
                    Logger.debug(TAG, "[ExoPlayer] onPlayerStateChanged:" + Integer.toHexString(VideoTextureView.this.hashCode()) + ": " + state);
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Logger.error(TAG, "onPlayerError: " + e);
            // The view and the exception are both passed to the error listener.
            if(errorListener != null) errorListener.onResultOrError(VideoTextureView.this, e);
        }
    };

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // videoListener is still null at this point; setVideoListener supplies it later.
        initPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // In the layout editor the player is not released.
        if (!isInEditMode()) releasePlayer();
    }

    @Override
    protected void onSizeChanged(int x, int y, int oldx, int oldy) {
        Logger.debug(TAG, "onSizeChanged { " + x + "x" + y + ", " + oldx + "x" + oldy + " }");
        super.onSizeChanged(x, y, oldx, oldy);
        // A fresh listener is installed on every size change. The Surface is kept in videoSurface
        // so it can be released when the texture is destroyed.
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) player.setSurface(videoSurface = new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) player.clearSurface();
                if (videoSurface != null) videoSurface.release();
                videoSurface = null;
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void initPlayer() {
        // The guard means a player is created at most once, from the constructor.
        if (player == null) {
            player = new VideoPlayer(getContext());
            player.setRepeatMode(true);

            player.setPlaybackListener(playerListener);
            player.setVideoListener(videoListener);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field makes every later call skip the player.
            player = null;
        }
    }

    public Rect getVideoResolution() {
        return player != null ? player.getVideoSize() : null;
    }

    public void setMute(boolean mute) {
        // Mute sets the volume to 0; otherwise the volume is set to full (1).
        if (player != null) player.setVolume(mute ? 0f : 1f);
    }

    public void setVideoPath(String path) {
        if (player != null) player.setVideoPath(path);
    }

    public void setVideoPath(Uri uri) {
        // The Uri is passed on as its string form.
        if (player != null) player.setVideoPath(uri.toString());
    }

    public String getVideoPath() {
        return player != null ? player.getMediaPath() : null;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setRepeatMode(looping);
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void setVideoListener(com.google.android.exoplayer2.video.VideoListener videoListener) {
        this.videoListener = videoListener;
        // Replaces any listener set earlier, including one installed by setOnRenderingListener.
        if (player != null) player.setVideoListener(videoListener);
    }

    // the older market's preview: stop the video shown, play a url, hear of its first frame
    public void reset() {
        if (player != null) player.stop();
    }

    public void setVideoURI(String url) {
        setVideoPath(url);
        // The path is set before start, so the new source is what plays.
        if (player != null) player.start();
    }

    public void setOnRenderingListener(VideoPlayer.Consumer<VideoTextureView> listener) {
        // Wraps the callback in a VideoListener, replacing any earlier one. The listener must be
        // non-null, because it is called without a check.
        setVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                listener.accept(VideoTextureView.this);
            }
        });
    }

    public void setOnPreparingListener(VideoPlayer.Consumer<VideoTextureView> listener) {
        this.preparingListener = listener;
    }

    public void setOnCompletionListener(VideoPlayer.ValueCallback<VideoTextureView> listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(VideoPlayer.ResultCallback<VideoTextureView> listener) {
        this.errorListener = listener;
    }
}
