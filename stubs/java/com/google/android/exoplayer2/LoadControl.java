/*
 * Stand-in for ExoPlayer 2's LoadControl (com.google.android.exoplayer2, which no registry here serves):
 * when to buffer; MediaPlayer buffers by itself.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
