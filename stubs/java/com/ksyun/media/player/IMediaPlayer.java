/*
 * Stand-in for the KSYun media player SDK's IMediaPlayer (com.ksyun.media.player, not served by
 * any registry): the player interface and listener types that the app's video pages use. Its one
 * implementation here is KSYMediaPlayer, a plain player over android.media.MediaPlayer.
 */
package com.ksyun.media.player;

public interface IMediaPlayer {
    void start();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnLogEventListener {
        void onLogEvent(IMediaPlayer mp, String event);
    }
}
