/*
 * Stand-in for ExoPlayer 2's trackselection.DefaultTrackSelector (com.google.android.exoplayer2, which no registry here serves):
 * the default track choice; MediaPlayer picks its own tracks.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    final TrackSelection.Factory factory;

    public DefaultTrackSelector(TrackSelection.Factory factory) {
        this.factory = factory;
    }
}
