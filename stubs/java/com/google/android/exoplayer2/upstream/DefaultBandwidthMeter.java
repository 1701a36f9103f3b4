/*
 * Stand-in for ExoPlayer 2's upstream.DefaultBandwidthMeter (com.google.android.exoplayer2, which no registry here serves):
 * the default bandwidth meter; MediaPlayer measures its own.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
