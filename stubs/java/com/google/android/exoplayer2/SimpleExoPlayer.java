/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2, which no registry here
 * serves): a plain player over android.media.MediaPlayer with ExoPlayer's states and callbacks.
 * prepare() loads the source (buffering), which becomes ready once MediaPlayer has prepared and
 * plays while playWhenReady is set; the end is STATE_ENDED unless a repeat mode loops it; stop()
 * goes back to STATE_IDLE. Listeners hear on the thread whose looper made the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** ExoPlayer's C.TIME_UNSET: a time that isn't known. */
    static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer media;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long pendingSeek;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public void prepare(MediaSource source) {
        releaseMedia();
        media = new MediaPlayer();
        MediaPlayer mp = media;
        mp.setOnPreparedListener(p -> {
            if (p != media) return;
            if (pendingSeek > 0) p.seekTo((int) pendingSeek);
            pendingSeek = 0;
            setState(STATE_READY);
            if (playWhenReady) p.start();
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            // Rotation is always 0 and the pixel ratio always 1 here, where ExoPlayer passes the
            // stream's unapplied rotation and pixel aspect ratio.
            for (VideoListener l : videoListeners) l.onVideoSizeChanged(width, height, 0, 1f);
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (VideoListener l : videoListeners) l.onRenderedFirstFrame();
            }
            return false;
        });
        mp.setOnCompletionListener(p -> {
            if (p == media && repeatMode == REPEAT_MODE_OFF) setState(STATE_ENDED);
        });
        mp.setOnSeekCompleteListener(p -> {
            for (EventListener l : listeners) l.onSeekProcessed();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mp.setDataSource(context, source.getUri(), source.getHeaders());
            if (surface != null) mp.setSurface(surface);
            mp.setVolume(volume, volume);
            mp.setLooping(repeatMode != REPEAT_MODE_OFF);
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    private void fail(IOException cause) {
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener l : listeners) l.onPlayerError(error);
        releaseMedia();
        setState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (media != null && state == STATE_READY) {
            if (playWhenReady) media.start();
            else media.pause();
        }
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public void seekTo(long positionMs) {
        if (media != null && (state == STATE_READY || state == STATE_ENDED)) {
            media.seekTo((int) positionMs);
            if (state == STATE_ENDED) setState(STATE_READY);
        } else {
            pendingSeek = positionMs;
            for (EventListener l : listeners) l.onSeekProcessed();
        }
    }

    public void stop() {
        releaseMedia();
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    public void release() {
        releaseMedia();
        listeners.clear();
        videoListeners.clear();
    }

    private void releaseMedia() {
        if (media != null) {
            MediaPlayer old = media;
            media = null;
            old.release();
        }
    }

    public long getCurrentPosition() {
        return media != null && state != STATE_BUFFERING ? media.getCurrentPosition() : pendingSeek;
    }

    public long getDuration() {
        // Once prepared this is MediaPlayer's duration, which is -1 for a stream with no known
        // length, where ExoPlayer would give C.TIME_UNSET.
        return media != null && state != STATE_BUFFERING ? media.getDuration() : TIME_UNSET;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (media != null) media.setSurface(surface);
    }

    public void clearVideoSurface() {
        setVideoSurface(null);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        // REPEAT_MODE_ONE and REPEAT_MODE_ALL both just loop the single source through
        // MediaPlayer, while ExoPlayer's ALL loops a whole playlist.
        if (media != null) media.setLooping(repeatMode != REPEAT_MODE_OFF);
        for (EventListener l : listeners) l.onRepeatModeChanged(repeatMode);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (media != null) media.setVolume(volume, volume);
    }
}
