/*
 * Stand-in for the KSYun media player SDK's KSYMediaPlayer (com.ksyun.media.player, not served by
 * any registry): a plain player over android.media.MediaPlayer with the SDK's calls that the app
 * makes. It starts by itself once prepared unless shouldAutoPlay(false), reports the video's
 * rotation as info 10001 and a finished reload as info 50001, passes MediaPlayer's own info codes
 * on (3: first frame rendered), and, like the SDK, takes calls in any state without throwing.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

public class KSYMediaPlayer implements IMediaPlayer {
    private static final String TAG = "KSYMediaPlayer";
    static final int INFO_ROTATION_CHANGED = 10001;
    static final int INFO_RELOADED = 50001;

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE,
        KSY_DECODE_MODE_AUTO
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Context context;
    private MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private boolean autoPlay = true;
    private boolean prepared;
    private boolean reloading;
    private int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int rotateDegree;
    private KSYDecodeMode decodeMode = KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnVideoSizeChangedListener onVideoSize;
    private OnSeekCompleteListener onSeekComplete;
    private OnBufferingUpdateListener onBuffering;
    private OnLogEventListener onLogEvent;

    KSYMediaPlayer(Context context) {
        this.context = context;
        attach();
    }

    private void attach() {
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return onError != null && onError.onError(this, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            // The sample aspect ratio is always given as 1/1 here, because MediaPlayer's callback
            // carries only width and height. The SDK's listener takes the stream's own ratio in
            // sarNum and sarDen.
            if (onVideoSize != null) onVideoSize.onVideoSizeChanged(this, width, height, 1, 1);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, percent);
        });
    }

    private void onPrepared() {
        prepared = true;
        applyScalingMode();
        boolean wasReload = reloading;
        reloading = false;
        if (wasReload) {
            if (onInfo != null) onInfo.onInfo(this, INFO_RELOADED, 0);
        } else if (onPrepared != null) {
            onPrepared.onPrepared(this);
        }
        int rotation = readRotation();
        if (rotation != 0 && onInfo != null) onInfo.onInfo(this, INFO_ROTATION_CHANGED, rotation);
        if (autoPlay && !player.isPlaying()) start();
    }

    /** The rotation that the file's metadata gives, 0 when it gives none. */
    private int readRotation() {
        if (dataSource == null) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
                retriever.setDataSource(dataSource, new HashMap<>());
            } else {
                retriever.setDataSource(context, Uri.parse(dataSource));
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing held
            }
        }
    }

    private void applyScalingMode() {
        if (!prepared) return;
        int mode = scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        try {
            player.setVideoScalingMode(mode);
        } catch (RuntimeException e) {
            Log.d(TAG, "setVideoScalingMode: " + e);
        }
    }

    private void failed(Exception e) {
        Log.w(TAG, "data source " + dataSource + ": " + e);
        if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSize = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    /** Kept for the app; MediaPlayer writes no log events. */
    public void setOnLogEventListener(OnLogEventListener listener) {
        onLogEvent = listener;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDataSource(String path) {
        dataSource = path;
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            failed(e);
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        dataSource = uri.toString();
        player.setDataSource(context, uri);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        dataSource = fd.toString();
        player.setDataSource(fd, offset, length);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        prepared = false;
        try {
            player.prepareAsync();
        } catch (RuntimeException e) {
            failed(e);
        }
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch (RuntimeException e) {
            Log.d(TAG, "start: " + e);
        }
    }

    public void pause() {
        try {
            player.pause();
        } catch (RuntimeException e) {
            Log.d(TAG, "pause: " + e);
        }
    }

    public void stop() {
        prepared = false;
        try {
            player.stop();
        } catch (RuntimeException e) {
            Log.d(TAG, "stop: " + e);
        }
    }

    public void reset() {
        prepared = reloading = false;
        dataSource = null;
        player.reset();
    }

    public void release() {
        prepared = false;
        player.release();
    }

    /** Loads url in place of the current source; the end is reported as info 50001, not as prepared. */
    public void reload(String url, boolean flushBuffer) {
        // flushBuffer is ignored. The player is always reset and prepared anew from the new URL,
        // so each reload is a full cold load whatever the flag says.
        player.reset();
        prepared = false;
        reloading = true;
        setDataSource(url);
        prepareAsync();
    }

    public void setDecodeMode(KSYDecodeMode mode) {
        // The mode is only stored and is read nowhere. Playback always uses the decoder that
        // MediaPlayer chooses for itself.
        decodeMode = mode;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0L;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0L;
    }

    public void seekTo(long position) {
        seekTo(position, false);
    }

    public void seekTo(long position, boolean accurate) {
        if (!prepared) return;
        player.seekTo(position, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    /** 1 scales to fit, 2 fills and crops; MediaPlayer has no unscaled mode, so 0 fits too. */
    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        applyScalingMode();
    }

    public void setRotateDegree(int degree) {
        // The player only stores this value and turns no frames itself. KSYTextureView rotates its
        // whole view instead.
        rotateDegree = degree;
    }

    int getRotateDegree() {
        return rotateDegree;
    }

    public void setPlayerMute(int mute) {
        float volume = mute != 0 ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }
}
