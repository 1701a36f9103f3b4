/*
 * Stand-in for ExoPlayer 2's trackselection.TrackSelector (com.google.android.exoplayer2, which no registry here serves):
 * picks the tracks; MediaPlayer picks its own.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
