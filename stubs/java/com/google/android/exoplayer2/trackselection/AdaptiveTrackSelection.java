/*
 * Stand-in for ExoPlayer 2's trackselection.AdaptiveTrackSelection (com.google.android.exoplayer2, which no registry here serves):
 * adaptive track choice; MediaPlayer picks its own tracks.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
