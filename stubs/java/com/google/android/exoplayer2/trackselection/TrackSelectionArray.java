/*
 * Stand-in for ExoPlayer 2's trackselection.TrackSelectionArray (com.google.android.exoplayer2, which no registry here serves):
 * the chosen tracks; the stand-in reports no track change.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
