/*
 * Stand-in for ExoPlayer 1's ExoPlaybackException (com.google.android.exoplayer, which no registry
 * here serves): a playback failure, carrying its cause.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message) {
        super(message);
    }
}
