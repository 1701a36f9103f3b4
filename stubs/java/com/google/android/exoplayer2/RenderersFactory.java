/*
 * Stand-in for ExoPlayer 2's RenderersFactory (com.google.android.exoplayer2, which no registry here serves):
 * makes the player's renderers; the stand-in's player renders through MediaPlayer.
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
