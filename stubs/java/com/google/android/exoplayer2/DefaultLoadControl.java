/*
 * Stand-in for ExoPlayer 2's DefaultLoadControl (com.google.android.exoplayer2, which no registry here serves):
 * the default buffering; MediaPlayer buffers by itself.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
