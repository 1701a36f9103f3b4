/*
 * Stand-in for ExoPlayer 2's upstream.BandwidthMeter (com.google.android.exoplayer2, which no registry here serves):
 * the measured bandwidth; MediaPlayer measures its own.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
