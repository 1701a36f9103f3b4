/*
 * Stand-in for ExoPlayer 2's video.VideoListener (com.google.android.exoplayer2, which no registry here serves):
 * the video size and first-frame callbacks, doing nothing unless overridden.
 */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
