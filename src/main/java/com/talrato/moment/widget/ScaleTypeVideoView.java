/*
 * Each data source gets a new Player, made after the previous one is released and set up from the
 * looping, mute and surface state the view already holds, so those settings may come before or
 * after a source. Playback waits on two flags: prepared, set when preparation ends, and
 * playRequested, which play sets and pause and release clear; whichever comes second starts the
 * player. The transform is recomputed whenever the video size or the view size changes, and
 * detaching from the window releases the player.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;

/**
 * Plays one video on a TextureView through MediaPlayer, stretched to the view (FIT_XY, the
 * default) or filling it with the overflow cut off (CENTER_CROP). setDataSource(path) and
 * setDataSource(context, uri) start playing once prepared; setDataSource(path, onReady) calls
 * onReady instead and leaves the start to play().
 */
public class ScaleTypeVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ScaleTypeVideoView";

    public enum ScaleType { FIT_XY, CENTER_CROP }

    /**
     * The MediaPlayer, plus a callback for the first video frame drawn.
     */
    public static class Player extends MediaPlayer {
        public void setOnRenderStartListener(Action listener) {
            setOnInfoListener((mp, what, extra) -> {
                // Replaces any info listener set earlier; only the first-frame event calls the
                // listener, and a null listener makes it do nothing.
                if (what == MEDIA_INFO_VIDEO_RENDERING_START && listener != null) listener.call();
                return false;
            });
        }
    }

    private Player player;
    private Surface surface;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private boolean preparing;
    private boolean prepared;
    private boolean playRequested;
    private boolean looping;
    private boolean mute;
    /**
     * Zero until the player reports the video size; while either is zero applyScale keeps the
     * identity transform.
     */
    private int videoWidth, videoHeight;

    public ScaleTypeVideoView(Context context) {
        this(context, null);
    }

    public ScaleTypeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        // Applied now when a player exists, and kept so open applies it to the next player.
        if (player != null) player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setDataSource(String path) {
        open(path, null, true);
    }

    public void setDataSource(Context context, Uri uri) {
        // The uri is turned into a string here and parsed back in open.
        open(uri.toString(), null, true);
    }

    public void setDataSource(String path, Action onReady) {
        open(path, onReady, false);
    }

    private void open(String path, Action onReady, boolean autoPlay) {
        // Releasing first clears prepared and playRequested, so play cannot start the new player
        // before its own preparation finishes.
        release();
        player = new Player();
        player.setLooping(looping);
        player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        // With no surface yet, onSurfaceTextureAvailable attaches it once the texture exists.
        if (surface != null) player.setSurface(surface);
        // Set after release, which cleared it; false means only play, called now or later, starts
        // the video.
        playRequested = autoPlay;
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyScale();
        });
        // prepared is set before onReady runs, so play called from inside onReady starts playback
        // at once.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onReady != null) onReady.call();
            if (playRequested) mp.start();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.error(TAG, "error " + what + "/" + extra + " playing " + path);
            // Returning true marks the error handled, so MediaPlayer does not also report
            // completion.
            return true;
        });
        // A failing setDataSource or prepareAsync is only logged; prepared stays false, so play,
        // pause and reset leave this player alone.
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            player.prepareAsync();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Starts now, or as soon as the video is prepared.
     */
    public void play() {
        playRequested = true;
        // Before preparation only the flag is kept, and the prepared listener starts playback.
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    public void start() {
        play();
    }

    public void startPlayback() {
        play();
    }

    public void pause() {
        // Clearing the flag also cancels a start still waiting on preparation.
        playRequested = false;
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    /**
     * Back to the start of the video, paused.
     */
    public void reset() {
        pause();
        // An unprepared player is not sought; the request is dropped.
        if (player != null && prepared) player.seekTo(0);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Flags are cleared even when there is no player, leaving the view ready for the next
        // open.
        prepared = false;
        playRequested = false;
    }

    private void applyScale() {
        Matrix matrix = new Matrix();
        int width = getWidth(), height = getHeight();
        if (scaleType == ScaleType.CENTER_CROP && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The TextureView first stretches the video to the view; scaling back by the larger
            // of the two ratios keeps the video's aspect and fills the view.
            float scale = Math.max(width / (float) videoWidth, height / (float) videoHeight);
            // For a 1080x1920 view and a 1920x1080 video, scale is max(0.5625, 1.778) = 1.778,
            // giving x 1920*1.778/1080 = 3.16 and y 1080*1.778/1920 = 1.0 about the centre: the
            // height fits and the width overflows and is cut off.
            matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        }
        // FIT_XY or an unknown size sets the identity matrix, which also undoes an earlier crop.
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The crop depends on the view size, so a resize must recompute it.
        applyScale();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is freed once the view leaves the window; a new data source is needed to play
        // again.
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // Attaches the surface to a player opened before the texture was ready.
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released so it stops drawing into it.
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        // True tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
