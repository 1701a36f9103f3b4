/*
 * One MediaPlayer lives as long as the view and is reset and prepared again once both a path and a
 * surface are known, whichever arrives second. playWhenPrepared remembers start and pause calls
 * made before preparation. While playing, tick reposts itself every 33 ms, jumps back to
 * rangeStart once the position leaves the range, and otherwise turns the position into a frame
 * number for the crop controller. Losing the surface stops tick and resets the player, so a new
 * surface prepares the same path again.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video on a TextureView (so its transform can pan and zoom it) that plays in a loop between two
 * positions in ms, and moves the crop controller's indicator along while it plays (30 frames a
 * second), except while the user drags.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final int FRAMES_PER_SECOND = 30;

    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnPreparedListener preparedListener;
    private VideoCropController cropController;
    private String videoPath;
    private Surface surface;
    private boolean prepared, playWhenPrepared, dragging;
    /**
     * With rangeEnd at Integer.MAX_VALUE the loop has no end until setPlayRange is called.
     */
    private int rangeStart, rangeEnd = Integer.MAX_VALUE;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            // Not reposting here is what stops the loop once playback pauses or the player is
            // reset.
            if (!prepared || !player.isPlaying()) return;
            int position = player.getCurrentPosition();
            // With a range of 2000 to 5000 ms, a position of 5010 or of 500 both seek back to
            // 2000.
            if (position >= rangeEnd || position < rangeStart) player.seekTo(rangeStart);
            else if (cropController != null && !dragging) cropController.setIndicator(position * FRAMES_PER_SECOND / 1000);
            // Integer division gives a 33 ms delay, slightly more than 30 ticks a second.
            postDelayed(this, 1000 / FRAMES_PER_SECOND);
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        player.setOnPreparedListener(this::onPrepared);
    }

    public void setVideoCropController(VideoCropController controller) {
        cropController = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVideoPath(String path) {
        // The same path while prepared keeps prepared true, so prepare returns at once and
        // playback is not restarted.
        if (path == null || !path.equals(videoPath)) prepared = false;
        videoPath = path;
        prepare();
    }

    private void prepare() {
        // Leaves preparation for later while the path or the surface is missing, or when the
        // player is already prepared.
        if (videoPath == null || surface == null || prepared) return;
        try {
            // A used MediaPlayer must be reset before it accepts a new data source.
            player.reset();
            player.setDataSource(videoPath);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // A failure leaves prepared false, so a later setVideoPath or a new surface tries
            // again.
            prepared = false;
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (preparedListener != null) preparedListener.onPrepared(mp);
        // Starts here only if start came before preparation and no pause followed it.
        if (playWhenPrepared) start();
    }

    public void setPlayRange(int startMs, int endMs) {
        rangeStart = startMs;
        rangeEnd = endMs;
    }

    public void seekTo(int ms) {
        // Seeks made before preparation are dropped, not queued.
        if (prepared) player.seekTo(ms);
    }

    public void start() {
        playWhenPrepared = true;
        if (!prepared) return;
        player.start();
        // Removing the pending tick first keeps repeated start calls from running two loops at
        // once.
        removeCallbacks(tick);
        post(tick);
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
        removeCallbacks(tick);
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public int getVideoWidth() {
        // Zero before preparation, as is the height.
        return prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // The surface may be the last piece that setVideoPath was waiting for.
        prepare();
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        removeCallbacks(tick);
        player.reset();
        // Clearing prepared lets the next surface prepare again; playWhenPrepared is kept, so
        // playback resumes once that preparation ends.
        prepared = false;
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
