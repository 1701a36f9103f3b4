/*
 * Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2, which no registry here serves):
 * the media's timeline as the player reports it; the stand-in plays one item and reports none.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
