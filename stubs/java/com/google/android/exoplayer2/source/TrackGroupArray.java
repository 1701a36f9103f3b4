/*
 * Stand-in for ExoPlayer 2's source.TrackGroupArray (com.google.android.exoplayer2, which no registry here serves):
 * the tracks of the media; the stand-in reports no track change.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
