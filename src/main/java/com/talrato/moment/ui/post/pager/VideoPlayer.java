/*
 * Wraps a KSYMediaPlayer for one page, keeping an int state code and a set of flags. The core
 * player's callbacks go through internal listeners that update that state before calling optional
 * outside listeners. The internal listeners are attached by each setDataSource and detached by
 * stop, while resetState clears most outside listeners and puts the remembered surface back after
 * a reset. The info listener handles rotation, first-frame rendering and reload notices. After
 * release the core player is null, so calls that need it are skipped and the position, duration
 * and playing queries return zero or false.
 */
package com.talrato.moment.ui.post.pager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.talrato.moment.base.Logger;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.MediaInfo;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Helper for {@code KSYMediaPlayer}
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VideoPlayer {

    private static final String TAG = "b";

    public interface FirstFrameListener {

        void onFirstFrameReady();

    }

    // State values set in this class: 0 after construction, reset or release; 1 after
    // prepareAsync; 2 or 3 when prepared, depending on autoPlay; 3 after start; 4 after pause; 5
    // during reload; 6 after a reload without autoplay; 7 after stop; 8 on completion; -1 on an
    // error the outside listener leaves unhandled.
    public int state = 0;
    // Only used to tag log lines.
    private final int playerId;
    // Null after release, which is why nearly every method checks it first.
    private KSYMediaPlayer player;
    // Remembered so that resetState can set it on the core player again after a reset.
    private Surface surface;
    private String dataSource;
    private FirstFrameListener firstFrameListener;

    public VideoPlayer(Context context, int pageId) {
        playerId = pageId;

        final KSYMediaPlayer.Builder builder = new KSYMediaPlayer.Builder(context);
        player = builder.build();
    }    // VideoPlayer

    // Outside listeners, called by the internal ones after they update their own state; resetState
    // clears all of them except the seek and log listeners.
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnLogEventListener logEventListener;

    // Called on every setDataSource, because stop removes these listeners.
    private void attachListeners() {
        player.setOnPreparedListener(internalPrepared);
        player.setOnVideoSizeChangedListener(internalVideoSize);
        player.setOnCompletionListener(internalCompletion);
        player.setOnErrorListener(internalError);
        player.setOnBufferingUpdateListener(internalBuffering);
        player.setOnInfoListener(internalInfo);
        player.setOnSeekCompleteListener(internalSeekComplete);
        player.setOnLogEventListener(internalLogEvent);
    }    // attachListeners

    // Runs before the core stop, so callbacks the core player fires after this point reach no
    // internal listener.
    private void detachListeners() {
        player.setOnPreparedListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnInfoListener(null);
        player.setOnSeekCompleteListener(null);
        player.setOnLogEventListener(null);
    }    // detachListeners

    public void setSurface(Surface surface) {
        Logger.debug(TAG, "setSurface[" + playerId + "] " + surface);

        // Stored before it is applied so that a later reset can reapply it; passing null detaches
        // rendering, as ExclusiveSurface does.
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setFirstFrameListener(FirstFrameListener listener) {
        firstFrameListener = listener;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    private boolean canPause, canSeek, isPrepared, firstFrameShown, isPaused;
    protected int bufferPercent;
    private boolean autoPlay = true;

    // When the core player is null the flag is not changed either, so internalPrepared keeps the
    // previous choice.
    public void setShouldAutoPlay(boolean state) {
        Logger.debug(TAG, "shouldAutoPlay[" + playerId + "] state: " + state);
        if (player != null) {
            player.shouldAutoPlay(state);
            autoPlay = state;
        }
    }    // setShouldAutoPlay

    public String getDataSource() {
        return dataSource;
    }

    // Each overload attaches the internal listeners first and then reads back the player's own
    // data source string, which the log lines and getDataSource use.
    public void setDataSource(Context context, Uri uri) throws IOException {
        Logger.debug(TAG, "setDataSource[" + playerId + "] uri: " + uri);

        if (player != null) {
            attachListeners();
            player.setDataSource(context, uri);
            dataSource = player.getDataSource();
        }
    }    // setDataSource

    public void setDataSource(String path) throws IOException {
        Logger.debug(TAG, "setDataSource[" + playerId + "] path: " + path);

        if (player != null) {
            attachListeners();
            player.setDataSource(path);
            dataSource = player.getDataSource();
        }
    }    // setDataSource

    public void setDataSource(FileDescriptor fileDescriptor, long offset, long length) throws IOException {
        if (player != null) {
            attachListeners();
            player.setDataSource(fileDescriptor, offset, length);
            dataSource = player.getDataSource();
        }
    }

    // State becomes 1 right after the async call; internalPrepared later moves it to 2 or 3.
    public void prepareAsync() {
        Logger.debug(TAG, "prepareAsync[" + playerId + "]");

        if (player != null) {
            player.prepareAsync();
            state = 1;
        }
    }    // prepareAsync

    private boolean stopping;    // 停止播放防止同步呼叫

    public void stop() {
        Logger.debug(TAG, "stop[" + playerId + "]");

        // A nested stop during the core stop skips the core work but still resets the flags below.
        if (player != null && !stopping) {
            stopping = true;
            detachListeners();
            player.stop();
            stopping = false;
        }
        // The flags and data source are cleared even when the core player is null, so a stopped
        // wrapper reports no prepared media.
        state = 7;
        isPaused = firstFrameShown = isPrepared = canSeek = canPause = false;
        dataSource = null;
    }    // stop

    public void release() {
        Logger.debug(TAG, "release[" + playerId + "]");
        if (player != null) {
            // After this the wrapper cannot play again, because no method here creates a new core
            // player.
            player.release();
            player = null;
        }
        state = 0;
        surface = null;
        dataSource = null;
        firstFrameListener = null;
    }    // release

    // internal listeners for core player
    protected final IMediaPlayer.OnCompletionListener internalCompletion = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logger.debug(TAG, "onCompletion[" + playerId + "] " + dataSource);
            // The outside listener runs before state becomes 8, so it still sees the previous
            // state.
            if (completionListener != null)
                completionListener.onCompletion(mp);
            state = 8;
        }    // onCompletion

    };    // OnCompletionListener

    protected final IMediaPlayer.OnErrorListener internalError = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "onError[" + playerId + "] what: " + what + ", extra: " + extra);
            // If the outside listener returns true, the state is left unchanged; otherwise it
            // becomes -1. Either way the error is reported as handled.
            if (errorListener != null && errorListener.onError(mp, what, extra))
                return true;
            state = -1;
            return true;
        }    // onError

    };    // OnErrorListener

    protected final IMediaPlayer.OnSeekCompleteListener internalSeekComplete = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (seekCompleteListener != null)
                seekCompleteListener.onSeekComplete(mp);
        }    // onSeekComplete

    };    // OnSeekCompleteListener

    protected final IMediaPlayer.OnBufferingUpdateListener internalBuffering = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Recorded even without an outside listener; reload and the reloaded info reset it to
            // 0.
            bufferPercent = percent;
            if (bufferingUpdateListener != null)
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }    // onBufferingUpdate
    };    // OnBufferingUpdateListener

    protected final IMediaPlayer.OnLogEventListener internalLogEvent = new IMediaPlayer.OnLogEventListener() {
        @Override
        public void onLogEvent(IMediaPlayer mp, String event) {
            if (logEventListener != null)
                logEventListener.onLogEvent(mp, event);
        }    // onLogEvent
    };    // OnLogEventListener

    protected MediaInfo mediaInfo;
    // Playback position saved before a decoder reload and used for a seek once the reload reports
    // back.
    private long reloadPosition;
    private int rotateDegree = 0;
    // Scaling mode 2 is the default restored by resetState and reapplied on size changes and on
    // the first frame.
    private int videoWidth, videoHeight, scalingMode = 2;
    // renderActive is cleared by the decoder-failure info and set again by code 41000;
    // reloadedForDecode is never cleared in this class, so it holds for the player's lifetime.
    private boolean reloadedForDecode = false, renderActive = true;
    private String reloadUrl = null;
    private int sarNum, sarDen;

    IMediaPlayer.OnPreparedListener internalPrepared = new IMediaPlayer.OnPreparedListener() {

        public void onPrepared(IMediaPlayer mp) {

            Logger.debug(TAG, "onPrepared[" + playerId + "] " + dataSource);

            // All three flags are assigned true, and that assigned value is the condition, so the
            // prepared listener runs whenever one is set.
            if (isPrepared = canPause = canSeek = true) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }    // if

            // The state follows the autoPlay flag rather than querying the core player.
            if (autoPlay) {
                state = 3;    // STARTED
            } else {
                state = 2;    // PREPARED
            }
        }    // onPrepared
    };    // OnPreparedListener

    IMediaPlayer.OnVideoSizeChangedListener internalVideoSize = new IMediaPlayer.OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNumerator, int sarDenominator) {
            Logger.debug(TAG, "onVideoSizeChanged[" + playerId + "] " + dataSource + ", " + width + "x" + height);

            // Width and height are read from the player rather than taken from the callback
            // arguments.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            sarNum = sarNumerator;
            sarDen = sarDenominator;

            // Scaling is reapplied only while started or paused; in other states the first-frame
            // info applies it later.
            boolean hasValidSize = state == 3 || state == 4;
            if (hasValidSize) {
                setScalingMode(scalingMode);
            }

            if (videoSizeChangedListener != null)
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNumerator, sarDenominator);

        }
        // onVideoSizeChanged

    };    // OnVideoSizeChangedListener

    protected final IMediaPlayer.OnInfoListener internalInfo = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            Logger.debug(TAG, "onInfo[" + playerId + "] " + dataSource + ", what: " + what + ", extra: " + extra);
            switch (what) {
                case 10001:    // rotation changed
                    // While rendering is marked inactive, the core rotation is zeroed first.
                    if (player != null && !renderActive) {
                        player.setRotateDegree(0);
                    }

                    // While reloading, the last stored rotation is reapplied instead of the
                    // reported one; setRotation ignores values that are not multiples of 90.
                    if (state == 5) {
                        setRotation(rotateDegree);
                    } else {
                        setRotation(extra);
                    }
                    break;

                case 3:    // first frame rendered
                    firstFrameShown = true;
                    setScalingMode(scalingMode);    // keep the original aspect ratio
                    if (firstFrameListener != null) {
                        firstFrameListener.onFirstFrameReady();
                    }
                    break;

                case 41000:
                    renderActive = true;
                    break;

                case 41001:    // decoder failure: reload with auto decode mode
                    renderActive = false;
                    if (!TextUtils.isEmpty(reloadUrl)
                            && decodeMode != KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE
                            && !reloadedForDecode && player != null) {
                        reloadedForDecode = true;
                        reloadPosition = player.getCurrentPosition();
                        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
                        player.reload(reloadUrl, true);
                    }
                    break;

                case 50001:    // reloaded
                    // Mirrors internalPrepared: the flags are set, buffering is cleared, and the
                    // state becomes 3 with autoplay or 6 without.
                    isPrepared = canPause = canSeek = true;
                    bufferPercent = 0;
                    if (autoPlay) {
                        state = 3;    // STARTED
                    } else {
                        state = 6;    // RELOADED
                    }    // if
                    if (reloadedForDecode && player != null && reloadPosition > 0) {
                        player.seekTo(reloadPosition, true);
                    }
                    break;

            }    // switch

            // Every info code reaches the outside listener after local handling, and true is
            // returned every time.
            if (infoListener != null)
                infoListener.onInfo(mp, what, extra);
            return true;

        }    // onInfo
    };    // OnInfoListener

    private KSYMediaPlayer.KSYDecodeMode decodeMode = KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE;

    // Clears per-media settings and the outside listeners but keeps the surface and the internal
    // listener objects.
    private void resetState() {
        Logger.debug(TAG, "internalReset[" + playerId + "] " + surface);

        this.infoListener = null;
        this.videoSizeChangedListener = null;
        this.preparedListener = null;
        this.completionListener = null;
        this.errorListener = null;
        this.bufferingUpdateListener = null;
        this.rotateDegree = 0;
        this.mediaInfo = null;
        isPaused = false;
        scalingMode = 2;
        sarDen = sarNum = videoHeight = videoWidth = 0;

        // default states
        canPause = canSeek = isPrepared = firstFrameShown = false;
        autoPlay = true;
        state = 0;
        dataSource = null;

        // restore the surface after reset
        if (surface != null && player != null) {
            // Reapplied so that the reset core player renders to the same surface.
            player.setSurface(surface);
        }    // if
    }    // resetState

    public void reset() {
        Logger.debug(TAG, "reset[" + playerId + "]\n");

        // Without a core player nothing is reset, not even the wrapper's own fields.
        if (player != null) {
            player.reset();
            resetState();
        }
    }    // reset

    public void start() {
        Logger.debug(TAG, "start[" + playerId + "] state: " + state + ", " + dataSource);

        if (player != null) {
            // Scaling mode 2 is forced on every start, regardless of the scalingMode field.
            player.setVideoScalingMode(2);
            player.start();
        }

        isPaused = false;
        // State and the pause flag change even when there is no core player.
        state = 3;
    }    // start

    public void pause() {
        Logger.debug(TAG, "pause[" + playerId + "]");

        if (player != null) {
            player.pause();
        }
        isPaused = true;
        state = 4;
    }    // pause

    public boolean isFrameReady() {
        return player != null && firstFrameShown;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0L;
    }    // getDuration

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public void seekTo(long pos) {
        Logger.debug(TAG, "seekTo[" + playerId + "] pos: " + pos);

        if (player != null) {
            player.seekTo(pos);
        }
    }    // seekTo

    // flush is passed straight through to the core seek; the reloaded handler calls it with true.
    public void seekTo(long pos, boolean flush) {
        Logger.debug(TAG, "seekTo[" + playerId + "] pos: " + pos + ", accurate: " + flush);

        if (player != null) {
            player.seekTo(pos, flush);
        }
    }    // seekTo

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void reload(String url, boolean clear) {
        Logger.debug(TAG, "reload[" + playerId + "] url: " + url + ", flushBuffer: " + clear);

        // The flags drop back to unprepared until info code 50001 sets them again.
        isPrepared = canPause = canSeek = isPaused = false;
        bufferPercent = 0;
        state = 5;    // reloading

        if (player != null) {
            player.reload(url, clear);
            // Unlike setDataSource, the given url is stored as is rather than read back from the
            // player.
            dataSource = url;
        }
    }    // reload

    public void setScalingMode(final int mode) {

        scalingMode = mode;
        if (player != null) {
            player.setVideoScalingMode(mode);
        }

    }    // setScalingMode

    public boolean setRotation(int degree) {

        // Only multiples of 90 are accepted: 270 and -90 pass, while 45 returns false and leaves
        // the rotation unchanged.
        if ((degree % 90) != 0) return false;

        // Stored so that a rotation info arriving during a reload reapplies this value.
        rotateDegree = degree;
        if (player != null) {
            player.setRotateDegree(rotateDegree);
        }
        return true;
    }    // setRotation

    public void setMute(boolean bEnable) {

        // The core player takes 1 for muted and 0 for sound.
        int mute = bEnable ? 1 : 0;
        if (player != null) {
            player.setPlayerMute(mute);
        }
    }
    // setMute

}    // VideoPlayer
