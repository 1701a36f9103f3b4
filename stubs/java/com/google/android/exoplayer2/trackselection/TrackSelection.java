/*
 * Stand-in for ExoPlayer 2's trackselection.TrackSelection (com.google.android.exoplayer2, which no registry here serves):
 * the choice among a media's tracks; MediaPlayer picks its own.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
