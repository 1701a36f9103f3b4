/*
 * Stand-in for ExoPlayer 2's PlaybackParameters (com.google.android.exoplayer2, which no registry here serves):
 * speed and pitch of playback; the stand-in plays at normal speed and reports no change.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
